/*
 * Defines a career dimension with the single granula "career", a columnLength of 16, a Chinese
 * label from a private map and values shown as stored.
 */
package com.brivavex.stat.core;

import com.brivavex.tools.statistics.Dimension;

import java.util.HashMap;

public class CareerDimension extends Dimension {
	

	public static final String career = "career";
	
	private HashMap<String,String> namesMap = new HashMap<String,String>();

	public CareerDimension(){
		super("职业");
		this.columnLength = 16;
		this.granulas.put(career,"null");
		
		this.namesMap.put(career, "职业");
		
		this.canStartWith = false;
		this.canMultiSelect = true;
		this.canRangeSelect = false;
		this.canListMark = true;
	}
	
	@Override
	public String getGranulaDisplayName(String field) {
		String s = namesMap.get(field);
		if(s == null) return field;
		// Fields not in the map come back unchanged, so "career" gives "职业" but "level" gives
		// "level".
		return s;
	}

	@Override
	public String getDisplayValue(String dimensionGranulaName,String str) {
		return str;
		
	}

}
