/*
 * Defines a time dimension with month, day, hour and minute granulas, each given a Chinese label
 * through a private map, with stored values returned unchanged.
 */
package com.brivavex.stat.core;

import com.brivavex.tools.statistics.Dimension;

import java.util.HashMap;

public class DateDimension extends Dimension {
	
	
	public static final String month = "month";
	public static final String day = "day";
	public static final String hour = "hour";
	public static final String minute = "minute";
	
	
	private HashMap<String,String> namesMap = new HashMap<String,String>();

	public DateDimension(){
		super("时间");
		this.columnLength = 32;
		this.granulas.put(month,"null");
		this.granulas.put(day,"null");
		this.granulas.put(hour,"null");
		// The minute granula is what sets this apart from Date2Dimension, which every depot
		// project here uses instead.
		this.granulas.put(minute,"null");
		
		this.namesMap.put(month, "月");
		this.namesMap.put(day, "日");
		this.namesMap.put(hour, "小时");
		this.namesMap.put(minute, "分钟");
		
		this.canStartWith = true;
		this.canMultiSelect = true;
		this.canRangeSelect = true;
		this.canListMark = true;

		
	}
	
	@Override
	public String getGranulaDisplayName(String field) {
		// For example "minute" gives "分钟" and any unlisted key gives itself.
		String s = namesMap.get(field);
		if(s == null) return field;
		return s;
	}

	@Override
	public String getDisplayValue(String dimensionGranulaName,String str) {
		return str;
		
	}

	


}
