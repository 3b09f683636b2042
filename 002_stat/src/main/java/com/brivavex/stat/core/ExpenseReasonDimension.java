/*
 * Declares a dimension with the single granula "expensereason" and a columnLength of 128. It
 * allows multi-select and list marking but not prefix or range selection, and it shows values
 * unchanged.
 */
package com.brivavex.stat.core;

import com.brivavex.tools.statistics.Dimension;

import java.util.HashMap;

public class ExpenseReasonDimension extends Dimension {
	public final static String expensereason = "expensereason";

	
	private HashMap<String,String> namesMap = new HashMap<String,String>();
	
	public ExpenseReasonDimension() {
		super("消费类型");
		columnLength = 128;
		granulas.put(expensereason, "null");
		namesMap.put(expensereason,"消费类型");
		canStartWith = false;
		canMultiSelect = true;
		canRangeSelect = false;
		canListMark = true;
	}

	public String getGranulaDisplayName(String granula) {
		String s = namesMap.get(granula);
		// A granula missing from namesMap is shown as its own key, so "other" displays as "other".
		if(s==null) s= granula;
		return s;
	}
	
	public String getDisplayValue(String granula, String value) {
		return value;
	}

}
