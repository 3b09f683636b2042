/*
 * Defines a single-granula dimension for the reason an item was created, keyed "bornreason", with
 * a Chinese label lookup and values shown as stored.
 */
package com.brivavex.stat.core;

import com.brivavex.tools.statistics.Dimension;

import java.util.HashMap;

public class ArticleBornReasonDimension extends Dimension {
	
	/**
	 * The key is "bornreason" rather than "reason", so it differs from
	 * ArticleRecycleReasonDimension's key.
	 */
	public static final String reason = "bornreason";
	
	
	private HashMap<String,String> namesMap = new HashMap<String,String>();

	public ArticleBornReasonDimension(){
		super("产生原因");
		this.columnLength = 128;
		this.granulas.put(reason,"null");
		
		this.namesMap.put(reason, "产生原因");
		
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
		return str;
		
	}

}
