/*
 * Declares a dimension with two granulas, platform and medium, and a columnLength of 64. Each
 * granula has its own label. It allows multi-select and list marking but not prefix or range
 * selection, and passes values through for display.
 */
package com.brivavex.stat.core;

import com.brivavex.tools.statistics.Dimension;

import java.util.HashMap;

public class SavingPlatformDimension extends Dimension {
	public final static String platform = "platform";
	public final static String medium = "medium";


	
	private HashMap<String,String> namesMap = new HashMap<String,String>();
	
	public SavingPlatformDimension() {
		super("充值渠道");
		columnLength = 64;
		granulas.put(platform, "null");
		granulas.put(medium, "null");
		namesMap.put(platform,"平台");
		namesMap.put(medium,"介质");
		canStartWith = false;
		canMultiSelect = true;
		canRangeSelect = false;
		canListMark = true;
	}

	public String getGranulaDisplayName(String granula) {
		String s = namesMap.get(granula);
		// Only "platform" and "medium" are mapped; any other granula is shown as its key.
		if(s==null) s= granula;
		return s;
	}

	public String getDisplayValue(String granula, String value) {
		return value;
	}

}
