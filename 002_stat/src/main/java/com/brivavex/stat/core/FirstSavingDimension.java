/*
 * Declares a dimension with the single granula "first" and a columnLength of 16. Unlike most
 * dimensions here, it allows range selection as well as multi-select and list marking.
 */
package com.brivavex.stat.core;

import com.brivavex.tools.statistics.Dimension;

import java.util.HashMap;

public class FirstSavingDimension extends Dimension {

	public final static String first = "first";
	
	private HashMap<String,String> namesMap = new HashMap<String,String>();
	
	public FirstSavingDimension() {
		super("首次充值");
		columnLength = 16;
		granulas.put(first, "null");
		namesMap.put(first,"首次充值");
		canStartWith = false;
		canMultiSelect = true;
		canRangeSelect = true;
		canListMark = true;
		

	}
	
	public String getGranulaDisplayName(String granula) {
		String s = namesMap.get(granula);
		// An unknown granula falls back to its own key as the display name.
		if(s==null) s= granula;
		return s;
	}
	public String getDisplayValue(String granula, String value) {
		return value;
	}

}
