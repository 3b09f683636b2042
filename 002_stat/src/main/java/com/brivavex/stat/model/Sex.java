/*
 * Converts sex ids 0 and 1 to display names by array position and back. Out-of-range ids return an
 * unknown label.
 */
package com.brivavex.stat.model;

public class Sex {
	public static final String[] SEXNAMES = new String[]{"男","女"};
	public static final int[] SEXIDS = new int[]{0,1};
	/**
	 * 根据性别id获取名字
	 */
	public static String getSexName(int sex){
		try{
			return SEXNAMES[sex];
		}catch(Exception e){
			return "未知";
		}
	}
	
	public static int getSexId(String name){
		for(int i=0;i<SEXNAMES.length;i++){
			if(SEXNAMES[i].equals(name)){
				return SEXIDS[i];
			}
		}
		// Unmatched or null names fall back to 0, the same as the first entry.
		return 0;
	}
}
