/*
 * Holds one per-server summary row: new players, login players, login count, average and total
 * online time, spending figures, a creation date and a server id. All numbers are boxed Longs, so
 * any of them can be null. Callers must check for null before unboxing.
 */
package com.brivavex.stat.model;

import java.io.Serializable;
import java.util.Date;

public class ServerReport implements Serializable{
	
	/**
	 * Not set by either constructor; stays null until setId is called.
	 */
	private Long id;
	
	private Long newplayernum;
	
	private Long loginplayernum;
	
	private Long logintimes;
	
	/**
	 * The average and the total online time are stored independently; neither is computed from the
	 * other here.
	 */
	private Long avgonlinetime;
	
	private Long onlinetime;
	
	/**
	 * Not a parameter of the eight-argument constructor, so it stays null unless setExpensebalance
	 * is called.
	 */
	private Long expensebalance;
	
	private Long expenseplayernum;
	
	private Date createdate;
	
	/**
	 * The server is stored as a numeric id, unlike the string server name in the flow records.
	 */
	private Long server;

	public ServerReport(){}
	
	/**
	 * Positional arguments of the same Long type; swapping two, such as logintimes and
	 * loginplayernum, would compile and silently store wrong values.
	 */
	public ServerReport(Long newplayernum, Long loginplayernum, Long logintimes,Long avgonlinetime,Long onlinetime,Long expenseplayernum, Date createdate, Long server){
		this.newplayernum = newplayernum;
		this.loginplayernum = loginplayernum;
		this.logintimes = logintimes;
		this.avgonlinetime = avgonlinetime;
		this.onlinetime = onlinetime;
		this.expenseplayernum = expenseplayernum;
		this.createdate = createdate;
		this.server = server;
	}
	
	public Long getId() {
		return id;
	}
	
	public void setId(Long id) {
		this.id = id;
	}
	
	public Long getNewplayernum() {
		return newplayernum;
	}

	public void setNewplayernum(Long newplayernum) {
		this.newplayernum = newplayernum;
	}

	public Long getLoginplayernum() {
		return loginplayernum;
	}

	public void setLoginplayernum(Long loginplayernum) {
		this.loginplayernum = loginplayernum;
	}

	public Long getLogintimes() {
		return logintimes;
	}

	public void setLogintimes(Long logintimes) {
		this.logintimes = logintimes;
	}

	public Long getAvgonlinetime() {
		return avgonlinetime;
	}

	public void setAvgonlinetime(Long avgonlinetime) {
		this.avgonlinetime = avgonlinetime;
	}

	public Long getOnlinetime() {
		return onlinetime;
	}

	public void setOnlinetime(Long onlinetime) {
		this.onlinetime = onlinetime;
	}

	public Long getExpenseplayernum() {
		return expenseplayernum;
	}

	public void setExpenseplayernum(Long expenseplayernum) {
		this.expenseplayernum = expenseplayernum;
	}
	
	public Long getExpensebalance() {
		return expensebalance;
	}

	public void setExpensebalance(Long expensebalance) {
		this.expensebalance = expensebalance;
	}

	public Date getCreatedate() {
		return createdate;
	}
	
	public void setCreatedate(Date createdate) {
		this.createdate = createdate;
	}
	
	public Long getServer() {
		return server;
	}
	
	public void setServer(Long server) {
		this.server = server;
	}
	
}
