/*
 * Holds one snapshot of currency totals and player counts for a server and a date, in three
 * groups: yuanbao, money and bindyuanbao. It is a Serializable bean, filled either all at once
 * through the sixteen-argument constructor or field by field through setters, and neither path
 * checks or derives anything. The yuanbao group has expense and circulate figures but no produce
 * figure, while bindyuanbao has produce and expense but no circulate figure.
 */
package com.brivavex.stat.model;

import java.io.Serializable;
import java.util.Date;

public class ExpenseSavingReport implements Serializable {

	/**
	 * 整个经济系统的元宝货币消费情况
	 */
	private static final long serialVersionUID = -3899643747871986426L;
	/**
	 * Not a constructor parameter, so it stays null after either constructor until setId is
	 * called.
	 */
	private Long id;

	/**
	 * Totals and counts are boxed Long, so a report built without a value reads back null and
	 * throws NullPointerException if unboxed into a long.
	 */
	private Long yuanbaoexpense;

	private Long yuanbaocirculate;

	/**
	 * Each playernum field is paired by name with a matching total; for example,
	 * yuanbaoexpenseplayernum sits beside yuanbaoexpense. The class does not relate the two values
	 * in any way.
	 */
	private Long yuanbaoexpenseplayernum;

	private Long yuanbaocirculateplayernum;

	private Long moneyproduce;

	private Long moneyexpense;

	private Long moneycirculate;

	private Long moneyproduceplayernum;

	private Long moneyexpenseplayernum;

	private Long moneycirculateplayernum;

	private Long bindyuanbaoproduce;

	private Long bindyuanbaoexpense;

	private Long bindyuanbaoproduceplayernum;

	private Long bindyuanbaoexpenseplayernum;

	private Long serverid;

	private Date statdate;

	/**
	 * Leaves every field null, for callers that fill the bean through setters.
	 */
	public ExpenseSavingReport() {

	}

	/**
	 * Parameters follow the field order: fifteen Long values, then the Date. Two swapped Long
	 * arguments therefore still compile and land in the wrong fields; for example, passing
	 * moneyexpense where moneyproduce is expected stores it as moneyproduce.
	 */
	public ExpenseSavingReport(Long yuanbaoexpense, Long yuanbaocirculate,
			Long yuanbaoexpenseplayernum, Long yuanbaocirculateplayernum,
			Long moneyproduce, Long moneyexpense, Long moneycirculate,
			Long moneyproduceplayernum, Long moneyexpenseplayernum,
			Long moneycirculateplayernum, Long bindyuanbaoproduce,
			Long bindyuanbaoexpense, Long bindyuanbaoproduceplayernum,
			Long bindyuanbaoexpenseplayernum, Long serverid, Date statdate) {
		
		// Assigns each argument as given. Null arguments stay null, and statdate is stored by
		// reference, not copied.
		this.yuanbaoexpense = yuanbaoexpense;
		this.yuanbaocirculate = yuanbaocirculate;
		this.yuanbaoexpenseplayernum = yuanbaoexpenseplayernum;
		this.yuanbaocirculateplayernum = yuanbaocirculateplayernum;
		this.moneyproduce = moneyproduce;
		this.moneyexpense = moneyexpense;
		this.moneycirculate = moneycirculate;
		this.moneyproduceplayernum = moneyproduceplayernum;
		this.moneyexpenseplayernum = moneyexpenseplayernum;
		this.moneycirculateplayernum = moneycirculateplayernum;
		this.bindyuanbaoproduce = bindyuanbaoproduce;
		this.bindyuanbaoexpense = bindyuanbaoexpense;
		this.bindyuanbaoproduceplayernum = bindyuanbaoproduceplayernum;
		this.bindyuanbaoexpenseplayernum = bindyuanbaoexpenseplayernum;
		this.serverid = serverid;
		this.statdate = statdate;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getYuanbaoexpense() {
		return yuanbaoexpense;
	}

	public void setYuanbaoexpense(Long yuanbaoexpense) {
		this.yuanbaoexpense = yuanbaoexpense;
	}

	public Long getYuanbaocirculate() {
		return yuanbaocirculate;
	}

	public void setYuanbaocirculate(Long yuanbaocirculate) {
		this.yuanbaocirculate = yuanbaocirculate;
	}

	public Long getYuanbaoexpenseplayernum() {
		return yuanbaoexpenseplayernum;
	}

	public void setYuanbaoexpenseplayernum(Long yuanbaoexpenseplayernum) {
		this.yuanbaoexpenseplayernum = yuanbaoexpenseplayernum;
	}

	public Long getYuanbaocirculateplayernum() {
		return yuanbaocirculateplayernum;
	}

	public void setYuanbaocirculateplayernum(Long yuanbaocirculateplayernum) {
		this.yuanbaocirculateplayernum = yuanbaocirculateplayernum;
	}

	public Long getMoneyproduce() {
		return moneyproduce;
	}

	public void setMoneyproduce(Long moneyproduce) {
		this.moneyproduce = moneyproduce;
	}

	public Long getMoneyexpense() {
		return moneyexpense;
	}

	public void setMoneyexpense(Long moneyexpense) {
		this.moneyexpense = moneyexpense;
	}

	public Long getMoneycirculate() {
		return moneycirculate;
	}

	public void setMoneycirculate(Long moneycirculate) {
		this.moneycirculate = moneycirculate;
	}

	public Long getMoneyproduceplayernum() {
		return moneyproduceplayernum;
	}

	public void setMoneyproduceplayernum(Long moneyproduceplayernum) {
		this.moneyproduceplayernum = moneyproduceplayernum;
	}

	public Long getMoneyexpenseplayernum() {
		return moneyexpenseplayernum;
	}

	public void setMoneyexpenseplayernum(Long moneyexpenseplayernum) {
		this.moneyexpenseplayernum = moneyexpenseplayernum;
	}

	public Long getMoneycirculateplayernum() {
		return moneycirculateplayernum;
	}

	public void setMoneycirculateplayernum(Long moneycirculateplayernum) {
		this.moneycirculateplayernum = moneycirculateplayernum;
	}

	public Long getBindyuanbaoproduce() {
		return bindyuanbaoproduce;
	}

	public void setBindyuanbaoproduce(Long bindyuanbaoproduce) {
		this.bindyuanbaoproduce = bindyuanbaoproduce;
	}

	public Long getBindyuanbaoexpense() {
		return bindyuanbaoexpense;
	}

	public void setBindyuanbaoexpense(Long bindyuanbaoexpense) {
		this.bindyuanbaoexpense = bindyuanbaoexpense;
	}

	public Long getBindyuanbaoproduceplayernum() {
		return bindyuanbaoproduceplayernum;
	}

	public void setBindyuanbaoproduceplayernum(Long bindyuanbaoproduceplayernum) {
		this.bindyuanbaoproduceplayernum = bindyuanbaoproduceplayernum;
	}

	public Long getBindyuanbaoexpenseplayernum() {
		return bindyuanbaoexpenseplayernum;
	}

	public void setBindyuanbaoexpenseplayernum(
			Long bindyuanbaoexpenseplayernum) {
		this.bindyuanbaoexpenseplayernum = bindyuanbaoexpenseplayernum;
	}

	public Long getServerid() {
		return serverid;
	}

	public void setServerid(Long serverid) {
		this.serverid = serverid;
	}

	public Date getStatdate() {
		return statdate;
	}

	/**
	 * Stores the given Date itself, so changes to that object after the call show through
	 * getStatdate.
	 */
	public void setStatdate(Date statdate) {
		this.statdate = statdate;
	}

}
