/*
 * Declares a dimension with the single granula "levelrange" and a columnLength of 16. It allows
 * range selection, multi-select and list marking but not prefix matching, and passes values
 * through for display.
 */
package com.brivavex.stat.core;

import com.brivavex.tools.statistics.Dimension;

import java.util.HashMap;

public class LevelRangeDimension extends Dimension {

	public final static String levelrange = "levelrange";


	
	private HashMap<String,String> namesMap = new HashMap<String,String>();
	
	public LevelRangeDimension() {
		super("级别范围");
		columnLength = 16;
		granulas.put(levelrange, "null");
		namesMap.put(levelrange,"级别范围");
		canStartWith = false;
		canMultiSelect = true;
		canRangeSelect = true;
		canListMark = true;
	}

	public String getGranulaDisplayName(String granula) {
		String s = namesMap.get(granula);
		// An unknown granula is shown as its own key.
		if(s==null) s= granula;
		return s;
	}

	public String getDisplayValue(String granula, String value) {
		return value;
	}

}
