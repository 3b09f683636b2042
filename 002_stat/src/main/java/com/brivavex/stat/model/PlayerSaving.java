/*
 * Plain serializable bean for one credit row, shaped like PlayerExpense without the first-expense
 * flag: user, character and server ids, level, reason, currency, amount and two Date stamps, each
 * null until set.
 */
package com.brivavex.stat.model;

import java.io.Serializable;
import java.util.Date;

/**
 * One currency credit of a character (from PlayerSavingFlow). reasonid is a SavingReason id,
 * currencytype a CurrencyType code.
 */
public class PlayerSaving implements Serializable {

	/**
	 * Fixed at 1L; Java serialization rejects previously written data if this value changes.
	 */
	private static final long serialVersionUID = 1L;

	private Long id;
	private Long userid;
	private Long playerid;
	private Long serverid;
	private Long nowlevel;
	private Long reasonid;
	private Long currencytype;
	/**
	 * No range or sign check; the value is stored as given.
	 */
	private Long amount;
	/**
	 * Dates are kept by reference, so later changes to the passed Date object show through.
	 */
	private Date createtime;
	private Date regtime;

	public PlayerSaving() {
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getUserid() {
		return userid;
	}

	public void setUserid(Long userid) {
		this.userid = userid;
	}

	public Long getPlayerid() {
		return playerid;
	}

	public void setPlayerid(Long playerid) {
		this.playerid = playerid;
	}

	public Long getServerid() {
		return serverid;
	}

	public void setServerid(Long serverid) {
		this.serverid = serverid;
	}

	public Long getNowlevel() {
		return nowlevel;
	}

	public void setNowlevel(Long nowlevel) {
		this.nowlevel = nowlevel;
	}

	public Long getReasonid() {
		return reasonid;
	}

	public void setReasonid(Long reasonid) {
		this.reasonid = reasonid;
	}

	public Long getCurrencytype() {
		return currencytype;
	}

	public void setCurrencytype(Long currencytype) {
		this.currencytype = currencytype;
	}

	public Long getAmount() {
		return amount;
	}

	public void setAmount(Long amount) {
		this.amount = amount;
	}

	public Date getCreatetime() {
		return createtime;
	}

	public void setCreatetime(Date createtime) {
		this.createtime = createtime;
	}

	public Date getRegtime() {
		return regtime;
	}

	public void setRegtime(Date regtime) {
		this.regtime = regtime;
	}
}
