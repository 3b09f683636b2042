/*
 * Defines an item dimension with one granula, the item name, labelled through a private map, with
 * values passed through as stored.
 */
package com.brivavex.stat.core;

import com.brivavex.tools.statistics.Dimension;

import java.util.HashMap;

public class ArticleDimension extends Dimension {
	
	public static final String articlename = "articlename";
	
	private HashMap<String,String> namesMap = new HashMap<String,String>();

	public ArticleDimension(){
		super("物品");
		this.columnLength = 128;
		this.granulas.put(articlename,"null");
		
		this.namesMap.put(articlename, "物品名称");
		
		
		// Among the single-granula dimensions in this package, this is the only one with
		// canStartWith set to true.
		this.canStartWith = true;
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
		return str;
		
	}

}
