/*
 * Maps career ids 0 to 4 to their names and back, using array position as the id.
 */
package com.brivavex.stat.model;


public class Career {
	
	public static final String[] careerNames = new String[]{"少林","武当","峨嵋","明教","五毒"};
	public static final int[] careerIds = new int[]{0,1,2,3,4};
	
	public static String getCareerName(int id) {
		if(id >= 0 && id < careerNames.length) {
			return careerNames[id];
		}
		return "未知";
	}
	
	/**
	 * Rewrites one alternate spelling to the stored one, then scans the names. Returns -1 when
	 * nothing matches; name must be non-null.
	 */
	public static int getCareerId(String name) {
		if (name.equals("峨眉"))
			name = "峨嵋";
		for(int i = 0 ; i < careerNames.length ; i++) {
			if(careerNames[i].equals(name)) {
				return i;
			}
		}
		return -1;
	}
}
