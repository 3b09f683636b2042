/*
 * Defines a single-granula dimension for the reason an item was recycled, keyed "reason", with a
 * Chinese label lookup and values shown unchanged.
 */
package com.brivavex.stat.core;

import com.brivavex.tools.statistics.Dimension;

import java.util.HashMap;

public class ArticleRecycleReasonDimension extends Dimension {
	
	public static final String reason = "reason";
	
	
	private HashMap<String,String> namesMap = new HashMap<String,String>();

	public ArticleRecycleReasonDimension(){
		super("回收原因");
		this.columnLength = 128;
		this.granulas.put(reason,"null");
		
		this.namesMap.put(reason, "回收原因");
		
		this.canStartWith = false;
		this.canMultiSelect = true;
		this.canRangeSelect = false;
		this.canListMark = true;
		
	}
	
	@Override
	public String getGranulaDisplayName(String field) {
		String s = namesMap.get(field);
		// Keys other than "reason", such as "bornreason", come back as the key itself.
		if(s == null) return field;
		return s;
	}

	@Override
	public String getDisplayValue(String dimensionGranulaName,String str) {
		return str;
		
	}

}
