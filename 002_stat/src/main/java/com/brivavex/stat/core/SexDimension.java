/*
 * Defines a single-granula sex dimension with a 16 column width; multi-select and list marking are
 * on, canStartWith and range selection off, and values display as stored.
 */
package com.brivavex.stat.core;

import com.brivavex.tools.statistics.Dimension;

import java.util.HashMap;

public class SexDimension extends Dimension{

	public static final String sex = "sex";
	private HashMap<String,String> namesMap = new HashMap<String,String>();

	public SexDimension(){
		super("性别");
		columnLength = 16;
		// The granula's value is the string "null", not a null reference.
		granulas.put(sex, "null");
		namesMap.put(sex, "性别");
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
