/*
 * Declares a dimension with the single granula "gang" and a columnLength of 64. It allows
 * multi-select and list marking but not prefix or range selection, and shows values as stored.
 */
package com.brivavex.stat.core;

import com.brivavex.tools.statistics.Dimension;

import java.util.HashMap;

public class GangDimension extends Dimension {

	public final static String gang = "gang";
	
	private HashMap<String,String> namesMap = new HashMap<String,String>();
	
	public GangDimension() {
		super("帮会");
		columnLength = 64;
		granulas.put(gang, "null");
		namesMap.put(gang,"帮会");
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
