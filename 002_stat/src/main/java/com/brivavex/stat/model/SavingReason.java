/*
 * Pairs a reason name with an optional Long id. It also exposes three fixed groups of reason
 * names: in-game produce, circulation, and real-money top-up channels.
 */
package com.brivavex.stat.model;

import java.io.Serializable;

public class SavingReason implements Serializable{
	
	private Long id;
	
	private String name;

	/**
	 * Leaves both id and name null.
	 */
	public SavingReason(){}
	
	/**
	 * Sets only the name; id stays null until setId is called.
	 */
	public SavingReason(String name){
		this.name = name;
	}
	
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	//游戏内产出
	public static final String[] GAME_PRODUCE = new String[]{"出售物品","使用道具","怪物掉落","任务奖励"};
	//流通
	public static final String[] CIRCULATE = new String[]{"邮件获取","交易获取","拍卖获取","金币交易所提取","收费邮件"};
	//人民币获取
	public static final String[] SAVINGRMB = new String[]{"神州行充值","联通卡充值","电信卡充值","增值平台充值","银行卡充值"};
	
}
