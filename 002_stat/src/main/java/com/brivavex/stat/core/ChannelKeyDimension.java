/*
 * Defines a two-level dimension for channel keys and sub-channel keys, granulas "channelkey" and
 * "channelitemkey", labelled through a private map with values shown as stored.
 */
package com.brivavex.stat.core;

import com.brivavex.tools.statistics.Dimension;

import java.util.HashMap;

public class ChannelKeyDimension extends Dimension {
	

	

	public static final String channelkey = "channelkey";
	
	public static final String channelitemkey = "channelitemkey";
	
	private HashMap<String,String> namesMap = new HashMap<String,String>();

	public ChannelKeyDimension(){
		// Shares the title "渠道" with ChannelDimension, so the granula labels "渠道key" and "子渠道key"
		// are the strings that differ between the two.
		super("渠道");
		this.columnLength = 64;
		this.granulas.put(channelkey,"null");
		this.granulas.put(channelitemkey,"null");
		
		this.namesMap.put(channelkey, "渠道key");
		this.namesMap.put(channelitemkey, "子渠道key");
		
		
		this.canStartWith = false;
		this.canMultiSelect = true;
		this.canRangeSelect = false;
		this.canListMark = true;
		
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
