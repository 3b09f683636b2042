/*
 * Holds one row of per-month economy figures: the same saving, expense, login and level fields as
 * the day report, plus a Long statmonth and a Date statdate. It is a Serializable bean whose
 * getters and setters pass values straight through, with no checks and no derived values. Every
 * field is boxed and starts as null, so an unset figure reads back as null rather than 0.
 */
package com.brivavex.stat.model;

import java.io.Serializable;
import java.util.Date;

public class EconomyMonthReport implements Serializable{

	/**
	 * 经济系统月报表实体类
	 */
	private static final long serialVersionUID = 1423492280364034427L;

	/**
	 * Left null by both construction and deserialization of a fresh object. It is set only through
	 * setId.
	 */
	private Long id;

	/**
	 * The month is held as a Long, apart from statdate. The class does not tie the two together,
	 * so a caller that sets one must keep the other consistent itself.
	 */
	private Long statmonth;
	
	private Long savingrmb;
	
	private Long savingyuanbao;
	
	private Long savingusernum;
	
	private Long expenseyuanbao;
	
	private Long expenseusernum;
	
	/**
	 * savingarpu and expensearpu are Long, unlike the Float savingrmbarpu, so they carry no
	 * fractional part.
	 */
	private Long savingarpu;
	
	private Long expensearpu;
	
	private Long loginusernum;
	
	private Float expenseavguserlevel;
	
	private Float savingavguserlevel;
	
	private Float firstexpenseavguserlevel;
	
	private Float firstsavingavguserlevel;
	
	private Long serverid;
	
	private Date statdate;
	
	private Float savingrmbarpu;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getStatmonth() {
		return statmonth;
	}

	public void setStatmonth(Long statmonth) {
		this.statmonth = statmonth;
	}

	public Long getSavingrmb() {
		return savingrmb;
	}

	public void setSavingrmb(Long savingrmb) {
		this.savingrmb = savingrmb;
	}

	public Long getSavingyuanbao() {
		return savingyuanbao;
	}

	public void setSavingyuanbao(Long savingyuanbao) {
		this.savingyuanbao = savingyuanbao;
	}

	public Long getSavingusernum() {
		return savingusernum;
	}

	public void setSavingusernum(Long savingusernum) {
		this.savingusernum = savingusernum;
	}

	public Long getExpenseyuanbao() {
		return expenseyuanbao;
	}

	public void setExpenseyuanbao(Long expenseyuanbao) {
		this.expenseyuanbao = expenseyuanbao;
	}

	public Long getExpenseusernum() {
		return expenseusernum;
	}

	public void setExpenseusernum(Long expenseusernum) {
		this.expenseusernum = expenseusernum;
	}

	public Long getSavingarpu() {
		return savingarpu;
	}

	public void setSavingarpu(Long savingarpu) {
		this.savingarpu = savingarpu;
	}

	public Long getExpensearpu() {
		return expensearpu;
	}

	public void setExpensearpu(Long expensearpu) {
		this.expensearpu = expensearpu;
	}

	public Long getLoginusernum() {
		return loginusernum;
	}

	public void setLoginusernum(Long loginusernum) {
		this.loginusernum = loginusernum;
	}

	public Float getExpenseavguserlevel() {
		return expenseavguserlevel;
	}

	public void setExpenseavguserlevel(Float expenseavguserlevel) {
		this.expenseavguserlevel = expenseavguserlevel;
	}

	public Float getSavingavguserlevel() {
		return savingavguserlevel;
	}

	public void setSavingavguserlevel(Float savingavguserlevel) {
		this.savingavguserlevel = savingavguserlevel;
	}

	public Float getFirstexpenseavguserlevel() {
		return firstexpenseavguserlevel;
	}

	public void setFirstexpenseavguserlevel(Float firstexpenseavguserlevel) {
		this.firstexpenseavguserlevel = firstexpenseavguserlevel;
	}

	public Float getFirstsavingavguserlevel() {
		return firstsavingavguserlevel;
	}

	public void setFirstsavingavguserlevel(Float firstsavingavguserlevel) {
		this.firstsavingavguserlevel = firstsavingavguserlevel;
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
	 * Keeps a reference to the caller's Date rather than a copy, so mutating the argument
	 * afterwards changes this report as well.
	 */
	public void setStatdate(Date statdate) {
		this.statdate = statdate;
	}

	public Float getSavingrmbarpu() {
		return savingrmbarpu;
	}

	public void setSavingrmbarpu(Float savingrmbarpu) {
		this.savingrmbarpu = savingrmbarpu;
	}
	
}
