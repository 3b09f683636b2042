/*
 * Declares a dimension with the single granula "porder" and a columnLength of 64. It is the only
 * dimension here with every selection and list-marking flag turned off.
 */
package com.brivavex.stat.core;

import com.brivavex.tools.statistics.Dimension;

import java.util.HashMap;

public class OrderDimension extends Dimension {
	public final static String porder = "porder";
	
	private HashMap<String,String> namesMap = new HashMap<String,String>();
	
	public OrderDimension() {
		super("订单");
		columnLength = 64;
		granulas.put(porder, "null");
		namesMap.put(porder,"订单");
		canStartWith = false;
		canMultiSelect = false;
		canRangeSelect = false;
		canListMark = false;
	}
	
	public String getGranulaDisplayName(String granula) {
		String s = namesMap.get(granula);
		// An unknown granula displays as its raw key.
		if(s==null) s= granula;
		return s;
	}
	
	public String getDisplayValue(String granula, String value) {
		return value;
	}
	
}
