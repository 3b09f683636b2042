/*
 * Defines a single-granula dimension for the circulation type, keyed "ctype", whose label comes
 * from a private map and whose values are shown as stored.
 */
package com.brivavex.stat.core;

import com.brivavex.tools.statistics.Dimension;

import java.util.HashMap;

public class ArticleCirculateTypeDimension extends Dimension {
	
	public static final String ctype = "ctype";
	
	
	private HashMap<String,String> namesMap = new HashMap<String,String>();

	public ArticleCirculateTypeDimension(){
		super("流通类型");
		this.columnLength = 128;
		this.granulas.put(ctype,"null");
		
		this.namesMap.put(ctype, "流通类型");
		
		this.canStartWith = false;
		this.canMultiSelect = true;
		this.canRangeSelect = false;
		this.canListMark = true;
		
	}
	
	@Override
	public String getGranulaDisplayName(String field) {
		String s = namesMap.get(field);
		// A key other than "ctype" is returned unchanged, and a null key returns null since
		// HashMap accepts null lookups.
		if(s == null) return field;
		return s;
	}

	@Override
	public String getDisplayValue(String dimensionGranulaName,String str) {
		return str;
		
	}

}
