/*
 * Holds two Long fields, amount and count, each starting at zero, with a Chinese label for each.
 * clone copies every data field and expression into a new instance.
 */
package com.brivavex.stat.core;

import com.brivavex.tools.statistics.StatData;

import java.util.HashMap;

public class PlayerActionStatData extends StatData {
	
	public final static String amount = "amount"; //额度
	public final static String count = "count"; //次数

	/**
	 * This map is static and shared by every instance; each construction rewrites the same two
	 * entries.
	 */
	private static HashMap<String,String> fmap = new HashMap<String,String>();
	
	public PlayerActionStatData() {
		map.put(amount, new Long(0));// long
		map.put(count, new Long(0));//long
		
		fmap.put(amount, "额度");
		fmap.put(count, "次数");
	}	

	public String getFieldDisplayName(String field) {
		String value = fmap.get(field);
		// Fields without a label are shown under their own key name.
		if(value != null) return value;
		return field;
	}

	public StatData clone() {
		// The constructor seeds zeros first, and the loops then overwrite them with this object's
		// values and expressions.
		PlayerActionStatData d = new PlayerActionStatData();
		String[] keys = this.getAllDataField();
		for(int i=0; i<keys.length; i++) {
			d.setValue(keys[i],this.getValue(keys[i]));
		}
		String[] exps = this.getAllExpression();
		for(int j=0; j<exps.length; j++) {
			d.addExpression(exps[j],this.getValueOfExpression(exps[j]));
		}
		return d;		
	}
}
