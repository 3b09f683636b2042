/*
 * Declares a dimension with the single granula "material" and a columnLength of 32. It allows
 * multi-select and list marking but not prefix or range selection, and passes values through
 * unchanged.
 */
package com.brivavex.stat.core;

import com.brivavex.tools.statistics.Dimension;

import java.util.HashMap;

public class MaterialDimension extends Dimension {


	public final static String material = "material";
	
	private HashMap<String,String> namesMap = new HashMap<String,String>();

	public MaterialDimension() {
		super("物品材质");
		columnLength = 32;
		granulas.put(material, "null");
		namesMap.put(material,"物品材质");
		canStartWith = false;
		canMultiSelect = true;
		canRangeSelect = false;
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
