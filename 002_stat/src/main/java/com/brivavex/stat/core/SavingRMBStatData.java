/*
 * Holds recharge statistics as StatData fields: the constructor seeds three Integer counters and
 * two Float fields at zero and registers a display label for each. clone builds a fresh instance
 * and copies over every field value and expression.
 */
package com.brivavex.stat.core;

import com.brivavex.tools.statistics.StatData;

import java.util.HashMap;

public class SavingRMBStatData extends StatData{

	public static final String savenum = "savenum"; 
	public static final String amount = "amount";
	public static final String rmb = "rmb";
	public static final String cost = "cost";
	public static final String grassin = "grassin";
	
	/**
	 * Static and shared by all instances; every constructor re-puts the same five labels.
	 */
	private static HashMap<String,String> fmap = new HashMap<String,String>();
	public SavingRMBStatData(){
		map.put(savenum,new Integer(0));
		map.put(amount, new Integer(0));
		map.put(rmb, new Integer(0));
		map.put(cost, new Float(0f));
		map.put(grassin, new Float(0f));
		
		fmap.put(savenum, "充值次数");
		fmap.put(amount,"充入元宝");
		fmap.put(rmb,"充入人名币");
		fmap.put(cost, "成本");
		fmap.put(grassin, "毛收入");
	}
	/**
	 * Unknown field names fall back to themselves, e.g. "xyz" returns "xyz".
	 */
	public String getFieldDisplayName(String field){
		String value = fmap.get(field);
		if(value != null){
			return value;
		}	
		return field;
	}
	public StatData clone(){
		SavingRMBStatData d = new SavingRMBStatData();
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
