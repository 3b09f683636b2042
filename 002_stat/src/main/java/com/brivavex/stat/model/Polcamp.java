/*
 * Converts camp ids 0 to 2 to display names by array position, and converts a name back to its
 * position.
 */
package com.brivavex.stat.model;

/**
 * 阵营
 * POLITICALCAMP 和 POLITICALCAMPIDS 要保持位置一一对应
 */
public class Polcamp {
	public static final String[] POLITICALCAMP = new String[]{
		"中立","紫薇宫","日月盟"
	};
	public static final int[] POLITICALCAMPIDS = new int[]{0,1,2};

	/**
	 * An out-of-range id, such as 3 or -1, is caught and returns the unknown label instead of
	 * throwing.
	 */
	public static String getPoliticalCampDesp(int pcamp){
		try{
			return POLITICALCAMP[pcamp];
		}catch(Exception e){
			return "未知";
		}
	}
	
	/**
	 * 把阵营的名字转换为阵营的Id，未知的名字返回0
	 */
	public static int getPolcampId(String name) {
		for(int i=0;i<POLITICALCAMP.length;i++){
			if(POLITICALCAMP[i].equals(name)){
				return i;
			}
		}
		// The loop returns the index i itself and not POLITICALCAMPIDS[i]. These match only while
		// the ids stay 0, 1, 2. An unmatched or null name yields 0, the same as the first camp.
		return 0;
	}
}
