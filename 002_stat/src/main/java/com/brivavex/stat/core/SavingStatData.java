/*
 * Holds recharge statistics as two Long counters seeded at zero, with display labels from a static
 * map that falls back to the field name itself.
 */
package com.brivavex.stat.core;

import com.brivavex.tools.statistics.StatData;

import java.util.HashMap;

public class SavingStatData extends StatData{
	public static final String savingnum = "savingnum"; 
	public static final String amount = "amount";
	private static HashMap<String,String> fmap = new HashMap<String,String>();
	public SavingStatData(){
		map.put(savingnum,new Long(0L));
		map.put(amount, new Long(0L));
		fmap.put(savingnum, "充值次数");
		fmap.put(amount, "充入货币");
	}
	public String getFieldDisplayName(String field){
		String value = fmap.get(field);
		if(value != null){
			return value;
		}	
		return field;
	}
	/**
	 * Starts from the constructor's zero seeds, then copies each listed field value and expression
	 * from this instance onto it.
	 */
	public StatData clone(){
		SavingStatData d = new SavingStatData();
		
		String[] keys = getAllDataField();
		for(int i =0 ; i < keys.length; i++){
			d.setValue(keys[i],this.getValue(keys[i]));
		}
		
		String[] exps = getAllExpression();
		for(int j = 0; j < exps.length; j++){
			d.addExpression(exps[j], this.getValueOfExpression(exps[j]));
		}		
		return d;		
	}
}
