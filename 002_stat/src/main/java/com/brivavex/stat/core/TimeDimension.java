/*
 * Defines a single-granula time dimension keyed ptime with a 64 column width, multi-select and
 * list marking on, and canStartWith and range selection off; values are returned as given, with no
 * date formatting.
 */
package com.brivavex.stat.core;

import com.brivavex.tools.statistics.Dimension;

import java.util.HashMap;

public class TimeDimension extends Dimension{

	public static final String ptime = "ptime";
	private HashMap<String,String> namesMap = new HashMap<String,String>(); 
	public TimeDimension(){
		super("时间");
		columnLength = 64;
		granulas.put(ptime, "null");
		namesMap.put(ptime, "时间");		
		this.canStartWith = false;
		canMultiSelect = true;
		canRangeSelect = false;
		canListMark = true;
	}
	public String getGranulaDisplayName(String granula) {
		String s = namesMap.get(granula);
		if(s == null){
			s = granula;
		}
		return s;
	}

	@Override
	public String getDisplayValue(String granula, String value) {
		return value;
	}

}
