/*
 * Defines a two-granula player dimension, puser and player, with a 128 column width; multi-select
 * is on, while list marking, canStartWith and range selection are off, and values display as
 * given.
 */
package com.brivavex.stat.core;

import com.brivavex.tools.statistics.Dimension;

import java.util.HashMap;

public class UserDimension extends Dimension{

	public static final String puser = "puser";
	public static final String player = "player";
	private HashMap<String,String> namesMap = new HashMap<String,String>(); 

	public UserDimension(){
		super("玩家");
		columnLength = 128;
		granulas.put(puser, "null");
		granulas.put(player,"null");
		namesMap.put(puser, "用户");
		namesMap.put(player, "角色");
		this.canStartWith = false;
		canMultiSelect = true;
		canRangeSelect = false;
		// List marking is off here, unlike the sibling dimensions.
		canListMark = false;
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
