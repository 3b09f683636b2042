/*
 * Declares a dimension with two granulas, province and city, in a column of length 16. Each
 * granula has its own label. It allows multi-select and list marking but not prefix or range
 * selection, and shows values unchanged.
 */
package com.brivavex.stat.core;

import com.brivavex.tools.statistics.Dimension;

import java.util.HashMap;

public class RegionDimension extends Dimension {

	public final static String province = "province";
	public final static String city = "city";			// 地级市


	
	private HashMap<String,String> namesMap = new HashMap<String,String>();
	
	public RegionDimension() {
		super("地区");
		columnLength = 16;
		granulas.put(province, "null");
		granulas.put(city, "null");
		namesMap.put(province,"省份");
		namesMap.put(city,"城市");
		canStartWith = false;
		canMultiSelect = true;
		canRangeSelect = false;
		canListMark = true;
	}

	public String getGranulaDisplayName(String granula) {
		String s = namesMap.get(granula);
		// Only "province" and "city" have labels; any other key is returned as given.
		if(s==null) s= granula;
		return s;
	}

	public String getDisplayValue(String granula, String value) {
		return value;
	}

}
