/*
 * Defines a two-granula dimension, sort and subsort, each with its own label in namesMap; the
 * constructor sets a 32 column width, multi-select and list marking on, canStartWith and range
 * selection off, and values display unchanged.
 */
package com.brivavex.stat.core;

import com.brivavex.tools.statistics.Dimension;

import java.util.HashMap;

public class SortDimension extends Dimension{

	public static final String sort = "sort";
	public static final String subsort = "subsort";
	private HashMap<String,String> namesMap = new HashMap<String,String>(); 
	public SortDimension(){
		super("物品分类");
		columnLength = 32;
		granulas.put(sort, "null");
		granulas.put(subsort, "null");
		namesMap.put(sort, "大类");
		namesMap.put(subsort, "小类");				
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
