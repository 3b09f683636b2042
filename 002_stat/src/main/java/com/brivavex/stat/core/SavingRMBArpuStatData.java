/*
 * Holds the display record for RMB savings. Integer counters (savenum, saveuser, amount, rmb) sit
 * beside Float fields (arpu, cost, grassin), each with a Chinese label. SavingRMBProject.query
 * builds one per result row and fills it. clone copies every field and expression into a fresh
 * instance.
 */
package com.brivavex.stat.core;

import com.brivavex.tools.statistics.StatData;

import java.util.HashMap;

public class SavingRMBArpuStatData extends StatData {
	
	public final static String savenum = "savenum"; //充值的次数
	public final static String saveuser = "saveuser"; //充值的人数
	public final static String amount = "amount"; //充入的元宝
	public final static String rmb = "rmb"; //充入的人名币
	public final static String arpu = "arpu"; //每个充值玩家的平均充值额度
	public final static String cost = "cost"; //成本
	public final static String grassin = "grassin"; //毛收入

	/**
	 * This map is static and shared; every constructor call puts the same seven labels again.
	 */
	private static HashMap<String,String> fmap = new HashMap<String,String>();
	
	public SavingRMBArpuStatData() {
		map.put(savenum, new Integer(0));// int
		map.put(saveuser, new Integer(0));//int
		map.put(amount, new Integer(0));//int
		map.put(rmb, new Integer(0));
		// arpu is a Float because it is a quotient; for example, rmb 300 over saveuser 4 gives
		// 75.0.
		map.put(arpu, new Float(0));//float
		map.put(cost, new Float(0));
		map.put(grassin, new Float(0));
		
		fmap.put(savenum, "充值次数");
		fmap.put(saveuser, "充值人数");
		fmap.put(amount, "充入元宝");
		fmap.put(rmb, "充入人名币");
		fmap.put(arpu, "ARPU(元/人)");
		fmap.put(cost, "成本");
		fmap.put(grassin, "毛收入");
	}
	
	
	
	public String getFieldDisplayName(String field) {
		String value = fmap.get(field);
		// Fields without a label fall back to their key.
		if(value != null) return value;
		return field;
	}

	public StatData clone() {
		// The fresh instance starts from the constructor's zeros, and the loops then overwrite
		// them with this object's values.
		SavingRMBArpuStatData d = new SavingRMBArpuStatData();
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
