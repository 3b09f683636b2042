/*
 * Defines currency type codes 0 to 3, whose values double as indexes into CURRENCY_DESP, and
 * converts between a code and its description.
 */
package com.brivavex.stat.model;

public class CurrencyType {
	public static final int RMB_YUANBAO = 0;
	public static final int BIND_YUANBAO = 1;
	public static final int GAME_MONEY = 2;
	public static final int GANG_FUNDS = 3;
	public static final String[] CURRENCY_DESP = { "人名币元宝","绑定元宝","游戏币","帮会资金"};
	
	public static boolean isValidCurrencyType(int currencyType) {
		if(currencyType == GAME_MONEY || currencyType == BIND_YUANBAO || currencyType == RMB_YUANBAO || currencyType == GANG_FUNDS)
			return true;
		return false;
	}
	
	/**
	 * Any index outside 0 to 3 raises an array index exception, which is caught here to return the
	 * unknown text.
	 */
	public static String getCurrencyDesp(int currencyType) {
		try
		{
			return CURRENCY_DESP[currencyType];
		} catch (Exception e) {
			return "未知";
		}
		
	}
	
	/**
	 * Returns the array index, which equals the matching constant, or -1 when no description
	 * matches.
	 */
	public static int getCurrencyTypeId(String desp) {
		
		for(int i = 0 ; i < CURRENCY_DESP.length ; i++) {
			if(CURRENCY_DESP[i].equals(desp)) {
				return i;
			}
		}
		return -1;
	}
	
	
}
