/*
 * Declares a dimension with the single granula "map" and a columnLength of 64. It allows
 * multi-select and list marking but not prefix or range selection, and shows values as stored.
 */
package com.brivavex.stat.core;

import com.brivavex.tools.statistics.Dimension;

import java.util.HashMap;

public class MapDimension extends Dimension {
	public final static String map = "map";
	
	private HashMap<String,String> namesMap = new HashMap<String,String>();

	public MapDimension() {
		super("地图");
		columnLength = 64;
		granulas.put(map, "null");
		namesMap.put(map,"地图");
		canStartWith = false;
		canMultiSelect = true;
		canRangeSelect = false;
		canListMark = true;
	}
		
	public String getGranulaDisplayName(String granula) {
		String s = namesMap.get(granula);
		// A granula missing from namesMap displays as its raw key.
		if(s==null) s= granula;
		return s;
	}
	
	public String getDisplayValue(String granula, String value) {
		return value;
	}

}
