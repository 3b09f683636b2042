/*
 * Defines a single-granula dimension for cumulative recharge with a 16 column width; unlike its
 * sibling dimensions it turns range selection on, alongside multi-select and list marking, with
 * canStartWith off.
 */
package com.brivavex.stat.core;

import com.brivavex.tools.statistics.Dimension;

import java.util.HashMap;

public class TotalSavingDimension extends Dimension{

	public static final String totalsaving = "totalsaving";
	private HashMap<String,String> namesMap = new HashMap<String,String>(); 
	public TotalSavingDimension(){
		super("累计充值");
		columnLength = 16;
		granulas.put(totalsaving, "null");
		namesMap.put(totalsaving, "累计充值");
		this.canStartWith = false;
		canMultiSelect = true;
		canRangeSelect = true;
		canListMark = true;
	}
	public String getGranulaDisplayName(String granula) {
		String s = namesMap.get(granula);
		if(s == null){
			s = granula;
		}
		return s;
	}
	@Override
	public String getDisplayValue(String granula, String value) {
		return value;
	}
}
