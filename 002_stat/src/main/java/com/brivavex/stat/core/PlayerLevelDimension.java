/*
 * Declares a dimension with the single granula "plevel" and a columnLength of 16. It allows range
 * selection, multi-select and list marking but not prefix matching, and shows values unchanged.
 */
package com.brivavex.stat.core;

import com.brivavex.tools.statistics.Dimension;

import java.util.HashMap;

public class PlayerLevelDimension extends Dimension {
	public final static String plevel = "plevel";
	
	private HashMap<String,String> namesMap = new HashMap<String,String>();
	
	public PlayerLevelDimension() {
		super("级别");
		columnLength = 16;
		granulas.put(plevel, "null");
		namesMap.put(plevel,"级别");
		canStartWith = false;
		canMultiSelect = true;
		canRangeSelect = true;
		canListMark = true;
	}
	
	public String getGranulaDisplayName(String granula) {
		String s = namesMap.get(granula);
		// An unknown granula is displayed as its own key.
		if(s==null) s= granula;
		return s;
	}
	
	public String getDisplayValue(String granula, String value) {
		return value;
	}
	
}
