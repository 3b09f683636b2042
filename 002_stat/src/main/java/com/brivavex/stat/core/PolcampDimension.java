/*
 * Declares a dimension with the single granula "polcamp" and a columnLength of 16. It allows
 * multi-select and list marking but not prefix or range selection, and passes values through for
 * display.
 */
package com.brivavex.stat.core;

import com.brivavex.tools.statistics.Dimension;

import java.util.HashMap;

public class PolcampDimension extends Dimension {

	public final static String polcamp = "polcamp";
	
	private HashMap<String,String> namesMap = new HashMap<String,String>();
	
	public PolcampDimension() {
		super("阵营");
		columnLength = 16;
		granulas.put(polcamp, "null");
		namesMap.put(polcamp,"阵营");
		canStartWith = false;
		canMultiSelect = true;
		canRangeSelect = false;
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
