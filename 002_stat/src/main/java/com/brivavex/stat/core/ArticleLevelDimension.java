/*
 * Defines a dimension for an item's required level, one granula keyed "articlelevel" with
 * columnLength 16, labelled through a private map.
 */
package com.brivavex.stat.core;

import com.brivavex.tools.statistics.Dimension;

import java.util.HashMap;

public class ArticleLevelDimension extends Dimension {
	

	public static final String articlelevel = "articlelevel";
	
	private HashMap<String,String> namesMap = new HashMap<String,String>();

	public ArticleLevelDimension(){
		super("使用等级");
		this.columnLength = 16;
		this.granulas.put(articlelevel,"null");
		
		this.namesMap.put(articlelevel, "使用等级");
		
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
		// The stored value is returned as is; the granula name argument is ignored.
		return str;
		
	}

}
