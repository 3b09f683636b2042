/*
 * Defines an item-quality dimension with one granula keyed "color", labelled "物品品质" through a
 * private map, with values shown as stored.
 */
package com.brivavex.stat.core;

import com.brivavex.tools.statistics.Dimension;

import java.util.HashMap;

public class ColorDimension extends Dimension {
	
	public static final String color = "color";
	
	private HashMap<String,String> namesMap = new HashMap<String,String>();

	public ColorDimension(){
		super("物品品质");
		this.columnLength = 16;
		this.granulas.put(color,"null");
		
		this.namesMap.put(color, "物品品质");
		
		this.canStartWith = false;
		this.canMultiSelect = true;
		this.canRangeSelect = false;
		
		this.canListMark = true;
		
	}
	
	@Override
	public String getGranulaDisplayName(String field) {
		String s = namesMap.get(field);
		if(s == null) return field;
		return s;
	}

	@Override
	public String getDisplayValue(String dimensionGranulaName,String str) {
		// No mapping of stored values to quality names happens here; the raw string comes back.
		return str;
		
	}

}
