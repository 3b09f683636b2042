/*
 * Defines a binding dimension with one granula, "bind", labelled through a private map and shown
 * as stored, with a columnLength of 12.
 */
package com.brivavex.stat.core;

import com.brivavex.tools.statistics.Dimension;

import java.util.HashMap;

public class BindDimension extends Dimension {
	

	

	public static final String bind= "bind";
	
	private HashMap<String,String> namesMap = new HashMap<String,String>();

	public BindDimension(){
		super("绑定");
		this.columnLength = 12;
		this.canStartWith = false;
		// This is the only dimension in this package with canMultiSelect set to false; every other
		// one sets it to true.
		this.canMultiSelect = false;
		this.canRangeSelect = false;
		
		this.canListMark = true;
		
		this.granulas.put(bind ,"null");
		this.namesMap.put(bind, "绑定");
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
