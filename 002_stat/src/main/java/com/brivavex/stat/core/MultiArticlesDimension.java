/*
 * Declares a dimension with the single granula "multi" and a columnLength of 16. It allows range
 * selection, multi-select and list marking but not prefix matching, and passes values through for
 * display.
 */
package com.brivavex.stat.core;

import com.brivavex.tools.statistics.Dimension;

import java.util.HashMap;

public class MultiArticlesDimension extends Dimension {
	/**
	 * 多个物品
	 */
	public final static String multi = "multi";
	
	private HashMap<String,String> namesMap = new HashMap<String,String>();
	
	public MultiArticlesDimension() {
		super("多个物品");
		columnLength = 16;
		granulas.put(multi, "null");
		namesMap.put(multi,"多个物品");
		canStartWith = false;
		canMultiSelect = true;
		canRangeSelect = true;
		canListMark = true;
		

	}
	
	public String getGranulaDisplayName(String granula) {
		String s = namesMap.get(granula);
		// An unknown granula falls back to its own key.
		if(s==null) s= granula;
		return s;
	}
	public String getDisplayValue(String granula, String value) {
		return value;
	}

}
