/*
 * Holds one row of per-day economy figures for a statday and a serverid, carried as a Serializable
 * bean. Every field is a boxed Long, Float or Date with a plain getter and setter. No setter
 * checks its value, no field has a default, and no field is computed from another, so a caller
 * reads back exactly what it set.
 */
package com.brivavex.stat.model;

import java.io.Serializable;
import java.util.Date;

public class EconomyDayReport implements Serializable{

	/**
	 * Kept fixed so that instances serialized earlier stay readable after fields are added.
	 * Changing this value makes those earlier serialized instances fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 2181561686559521556L;
	/**
	 * Starts as null and stays null until setId is called, since nothing in the class assigns it.
	 */
	private Long id;

	private Date statday;
	
	private Long savingrmb;
	
	private Long savingyuanbao;
	
	private Long savingusernum;
	
	private Long expenseyuanbao;
	
	private Long expenseusernum;
	
	/**
	 * Whole-number counterpart of the Float savingrmbarpu. Because it is stored as Long, any
	 * fraction must be dropped or rounded by the caller before it is set.
	 */
	private Long savingarpu;
	
	private Long expensearpu;
	
	private Long loginusernum;
	
	/**
	 * This field and the three Float levels after it start as null. Reading one into a primitive
	 * float unboxes it and throws NullPointerException if it was never set.
	 */
	private Float expenseavguserlevel;
	
	private Float savingavguserlevel;
	
	private Float firstexpenseavguserlevel;
	
	private Float firstsavingavguserlevel;
	
	private Long serverid;
	
	private Float savingrmbarpu;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Date getStatday() {
		return statday;
	}

	/**
	 * Stores the caller's Date object itself, not a copy, so a later change to that object also
	 * changes what getStatday returns.
	 */
	public void setStatday(Date statday) {
		this.statday = statday;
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

	public Float getSavingrmbarpu() {
		return savingrmbarpu;
	}

	public void setSavingrmbarpu(Float savingrmbarpu) {
		this.savingrmbarpu = savingrmbarpu;
	}
	
}
