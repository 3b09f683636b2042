/*
 * Holds one week's user statistics for one server as a plain serializable bean: the week's
 * statistic date, counts of new, consuming and returning users, the bef-prefixed counts, and the
 * server id. Values arrive through the full constructor or single setters and are read back
 * through matching getters. Nothing is computed, derived or checked here.
 */
package com.brivavex.stat.model;

import java.io.Serializable;
import java.util.Date;

/**
 * Every count is a boxed Long, so a count that was never set reads back as null rather than 0.
 * Code that sums or compares these values has to handle null itself.
 */
public class UserWeekReport implements Serializable{
	
	/**
	 * The full constructor does not take id, so it stays null until setId is called. It is the
	 * only field that can be set only that way.
	 */
	private Long id;
	private Date statdate;    //统计日期【周】
	private Long newusernum;
	private Long expenseusernum;    // 用户登陆后有过消费的，本周
	private Long newuserexpensenum;  // 用户第一次登陆后的七天内有过消费的 ，本周
	private Long activeoldusernum; // 老用户登陆过，本周
	private Long activeolduserexpensenum;  //老用户登陆后有过消费的，本周
	/**
	 * The bef-prefixed fields mostly come in pairs, such as befnewuserlossnum with befnewusernum.
	 * The class stores each one independently and does no arithmetic between a pair.
	 */
	private Long befnewuserlossnum;       
	private Long befnewusernum;
	private Long befactiveolduserlossnum;
	private Long befactiveoldusernum;
	private Long befexpenseuserlossnum;
	private Long befexpenseusernum;
	/**
	 * This is the only bef-prefixed count with no matching total field.
	 */
	private Long befexpenseuserstopnum;
	/**
	 * serverid is the last constructor argument, after all thirteen counts.
	 */
	private Long serverid;				// 服务器id  
	/** default constructor */
	public UserWeekReport() {
	}

	/** full constructor */
	public UserWeekReport(Date statdate, Long newusernum, Long expenseusernum,
			Long newuserexpensenum, Long activeoldusernum,
			Long activeolduserexpensenum, Long befnewuserlossnum,
			Long befnewusernum, Long befactiveolduserlossnum,
			Long befactiveoldusernum, Long befexpenseuserlossnum,
			Long befexpenseusernum, Long befexpenseuserstopnum,Long serverid) {
		// Every count argument is a Long, so two swapped adjacent arguments still compile and
		// silently store values in the wrong fields. Keep the argument order in step with these
		// assignments.
		this.statdate = statdate;
		this.newusernum = newusernum;
		this.expenseusernum = expenseusernum;
		this.newuserexpensenum = newuserexpensenum;
		this.activeoldusernum = activeoldusernum;
		this.activeolduserexpensenum = activeolduserexpensenum;
		this.befnewuserlossnum = befnewuserlossnum;
		this.befnewusernum = befnewusernum;
		this.befactiveolduserlossnum = befactiveolduserlossnum;
		this.befactiveoldusernum = befactiveoldusernum;
		this.befexpenseuserlossnum = befexpenseuserlossnum;
		this.befexpenseusernum = befexpenseusernum;
		this.befexpenseuserstopnum = befexpenseuserstopnum;
		this.serverid = serverid;
	}

	public Long getId() {
		return this.id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Date getStatdate() {
		return this.statdate;
	}

	public void setStatdate(Date statdate) {
		this.statdate = statdate;
	}

	public Long getNewusernum() {
		return this.newusernum;
	}

	public void setNewusernum(Long newusernum) {
		this.newusernum = newusernum;
	}

	public Long getExpenseusernum() {
		return this.expenseusernum;
	}

	public void setExpenseusernum(Long expenseusernum) {
		this.expenseusernum = expenseusernum;
	}

	public Long getNewuserexpensenum() {
		return this.newuserexpensenum;
	}

	public void setNewuserexpensenum(Long newuserexpensenum) {
		this.newuserexpensenum = newuserexpensenum;
	}

	public Long getActiveoldusernum() {
		return this.activeoldusernum;
	}

	public void setActiveoldusernum(Long activeoldusernum) {
		this.activeoldusernum = activeoldusernum;
	}

	public Long getActiveolduserexpensenum() {
		return this.activeolduserexpensenum;
	}

	public void setActiveolduserexpensenum(Long activeolduserexpensenum) {
		this.activeolduserexpensenum = activeolduserexpensenum;
	}

	public Long getBefnewuserlossnum() {
		return this.befnewuserlossnum;
	}

	public void setBefnewuserlossnum(Long befnewuserlossnum) {
		this.befnewuserlossnum = befnewuserlossnum;
	}

	public Long getBefnewusernum() {
		return this.befnewusernum;
	}

	public void setBefnewusernum(Long befnewusernum) {
		this.befnewusernum = befnewusernum;
	}

	public Long getBefactiveolduserlossnum() {
		return this.befactiveolduserlossnum;
	}

	public void setBefactiveolduserlossnum(Long befactiveolduserlossnum) {
		this.befactiveolduserlossnum = befactiveolduserlossnum;
	}

	public Long getBefactiveoldusernum() {
		return this.befactiveoldusernum;
	}

	public void setBefactiveoldusernum(Long befactiveoldusernum) {
		this.befactiveoldusernum = befactiveoldusernum;
	}

	public Long getBefexpenseuserlossnum() {
		return this.befexpenseuserlossnum;
	}

	public void setBefexpenseuserlossnum(Long befexpenseuserlossnum) {
		this.befexpenseuserlossnum = befexpenseuserlossnum;
	}

	public Long getBefexpenseusernum() {
		return this.befexpenseusernum;
	}
	
	public void setBefexpenseusernum(Long befexpenseusernum) {
		this.befexpenseusernum = befexpenseusernum;
	}

	public Long getBefexpenseuserstopnum() {
		return this.befexpenseuserstopnum;
	}

	public void setBefexpenseuserstopnum(Long befexpenseuserstopnum) {
		this.befexpenseuserstopnum = befexpenseuserstopnum;
	}

	public Long getServerid() {
		return serverid;
	}

	public void setServerid(Long serverid) {
		this.serverid = serverid;
	}

}
