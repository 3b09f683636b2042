/*
 * Defines a time dimension with month, day and hour granulas, each labelled in Chinese through a
 * private map, with values shown unchanged.
 */
package com.brivavex.stat.core;

import com.brivavex.tools.statistics.Dimension;

import java.util.HashMap;

public class Date2Dimension extends Dimension {
	
	
	public static final String month = "month";
	public static final String day = "day";
	public static final String hour = "hour";
	
	private HashMap<String,String> namesMap = new HashMap<String,String>();

	public Date2Dimension(){
		super("时间");
		// Same title and columnLength as DateDimension, but without the minute granula.
		this.columnLength = 32;
		this.granulas.put(month,"null");
		this.granulas.put(day,"null");
		this.granulas.put(hour,"null");
		
		this.namesMap.put(month, "月");
		this.namesMap.put(day, "日");
		this.namesMap.put(hour, "小时");
		
		this.canStartWith = true;
		this.canMultiSelect = true;
		// Date2Dimension and DateDimension are the only dimensions in this package with
		// canRangeSelect set to true.
		this.canRangeSelect = true;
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
