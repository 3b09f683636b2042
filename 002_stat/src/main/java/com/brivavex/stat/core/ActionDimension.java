/*
 * Defines a player-action dimension with two granulas, action type and action name, whose keys get
 * Chinese labels through a private map and whose values are shown unchanged.
 */
package com.brivavex.stat.core;

import com.brivavex.tools.statistics.Dimension;

import java.util.HashMap;

public class ActionDimension extends Dimension {
	
	public static final String actiontype = "actiontype";
	
	public static final String actionname = "actionname";
	
	private HashMap<String,String> namesMap = new HashMap<String,String>();

	public ActionDimension(){
		super("玩家行为");
		this.columnLength = 64;
		// The value stored is the four-letter string "null", not a null reference.
		this.granulas.put(actiontype,"null");
		this.granulas.put(actionname,"null");
		
		this.namesMap.put(actiontype, "行为类别");
		this.namesMap.put(actionname, "行为名称");
		
		
		this.canStartWith = true;
		this.canMultiSelect = true;
		this.canRangeSelect = false;
		this.canListMark = true;
		
	}
	
	@Override
	public String getGranulaDisplayName(String field) {
		String s = namesMap.get(field);
		// Unknown keys fall back to the key itself, so "foo" yields "foo" while "actionname"
		// yields "行为名称".
		if(s == null) return field;
		return s;
	}

	@Override
	public String getDisplayValue(String dimensionGranulaName,String str) {
		return str;
		
	}

}
