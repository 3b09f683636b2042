/*
 * Defines a single-granula server dimension: the label comes from namesMap with the granula name
 * as fallback, values display unchanged, and the constructor sets a 64 column width with
 * multi-select and list marking on, canStartWith and range selection off.
 */
package com.brivavex.stat.core;

import com.brivavex.tools.statistics.Dimension;

import java.util.HashMap;

public class ServerDimension extends Dimension{

	public static final String server = "server";
	private HashMap<String,String> namesMap = new HashMap<String,String>(); 
	public ServerDimension(){
		super("服务器");
		columnLength = 64;
		granulas.put(server, "null");
		namesMap.put(server, "服务器");		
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
