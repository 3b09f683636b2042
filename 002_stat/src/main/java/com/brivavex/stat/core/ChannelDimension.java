/*
 * Defines a two-level channel dimension, channel and sub-channel, whose keys "channel" and
 * "channelitem" get Chinese labels through a private map while values pass through unchanged.
 */
package com.brivavex.stat.core;

import com.brivavex.tools.statistics.Dimension;

import java.util.HashMap;

public class ChannelDimension extends Dimension {
	

	

	public static final String channel = "channel";
	
	public static final String channelitem = "channelitem";
	
	private HashMap<String,String> namesMap = new HashMap<String,String>();

	public ChannelDimension(){
		// The dimension title "渠道" is the same as ChannelKeyDimension's; the two differ in their
		// granula keys and labels.
		super("渠道");
		this.columnLength = 64;
		this.granulas.put(channel,"null");
		this.granulas.put(channelitem,"null");
		
		this.namesMap.put(channel, "渠道");
		this.namesMap.put(channelitem, "子渠道");
		
		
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
