/*
 * Defines a dimension with one granula, savingreason, whose label comes from namesMap and whose
 * values display unchanged; the constructor sets a 128 column width, turns multi-select and list
 * marking on, and turns canStartWith and range selection off.
 */
package com.brivavex.stat.core;

import com.brivavex.tools.statistics.Dimension;

import java.util.HashMap;

public class SavingReasonDimension extends Dimension{

	public static final String savingreason = "savingreason";
	private HashMap<String,String> namesMap = new HashMap<String,String>(); 
	public SavingReasonDimension(){
		super("充值类型");
		columnLength = 128;
		granulas.put(savingreason, "null");
		namesMap.put(savingreason, "充值类型");
		this.canStartWith = false;
		canMultiSelect = true;
		canRangeSelect = false;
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
