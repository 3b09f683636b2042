/*
 * Pairs a reason name with a Long id, and groups known reason names in two shared string arrays.
 */
package com.brivavex.stat.model;

import java.io.Serializable;

public class ExpenseReason implements Serializable {

	/**
	 * 消耗原因
	 */
	private static final long serialVersionUID = 3907908457436177407L;
	private Long id;
	private String name;

	public ExpenseReason() {
		
	}
	/**
	 * Leaves id null; only setId fills it.
	 */
	public ExpenseReason(String name) {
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
	

	/**
	 * GAME_RECYCLE holds fourteen names and PLAYER_EXCHANGE below holds five. Both are static and
	 * shared by all instances.
	 */
	public static final String[] GAME_RECYCLE = { "商店购买","修理","乘用","装备升级","玄晶合成","宝石镶嵌","治疗",
											"工会创建","配方合成","装备打孔","扩充仓库","帮战投标","购买帮战物品","续费"};
	
	public static final String[] PLAYER_EXCHANGE = {"元宝交易所冻结","拍卖","交易","邮件转账","付费提取邮件"};
}
