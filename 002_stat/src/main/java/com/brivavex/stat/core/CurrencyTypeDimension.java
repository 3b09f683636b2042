/*
 * Defines a currency-type dimension with the single granula "currencytype", a columnLength of 16,
 * a Chinese label from a private map and pass-through values.
 */
package com.brivavex.stat.core;

import com.brivavex.tools.statistics.Dimension;

import java.util.HashMap;

public class CurrencyTypeDimension extends Dimension {
	

	public static final String currencytype = "currencytype";
	
	private HashMap<String,String> namesMap = new HashMap<String,String>();

	public CurrencyTypeDimension(){
		super("货币类型");
		this.columnLength = 16;
		this.granulas.put(currencytype,"null");
		
		this.namesMap.put(currencytype, "货币类型");
		
		this.canStartWith = false;
		this.canMultiSelect = true;
		this.canRangeSelect = false;
		
		this.canListMark = true;
	}
	
	@Override
	public String getGranulaDisplayName(String field) {
		String s = namesMap.get(field);
		if(s == null) return field;
		// An unmapped key comes back as itself, so a non-null key always yields a non-null label.
		return s;
	}

	@Override
	public String getDisplayValue(String dimensionGranulaName,String str) {
		return str;
		
	}

}
