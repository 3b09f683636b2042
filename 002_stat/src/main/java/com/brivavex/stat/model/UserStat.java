/*
 * Serializable holder of one account's registration details and running totals. Identity, location
 * and date fields start null, while the ten counters start at 0L, so a new instance can be
 * incremented or summed straight away. Setters store whatever they get, including null, and
 * nothing keeps the counters consistent with one another.
 */
package com.brivavex.stat.model;

import java.io.Serializable;
import java.util.Date;

/**
 * Totals of one registered user (account).
 */
public class UserStat implements Serializable {

	/**
	 * Kept at 1L; changing it breaks deserialization of instances written with this value.
	 */
	private static final long serialVersionUID = 1L;

	private Long id;
	private String username;
	/**
	 * channel, channelitem, province and city hold numeric ids as Long and stay null until set;
	 * nothing here resolves them to their objects.
	 */
	private Long channel;
	private Long channelitem;
	private Long regtype;
	/**
	 * whiteuser is a Long, not a boolean, and starts null, so any test on it must allow for null.
	 */
	private Long whiteuser;
	private Long province;
	private Long city;
	private String mobile;
	private String mobiletype;
	/**
	 * The four Date fields store the caller's objects themselves, with no copy and no check that
	 * first login precedes last login or follows registration.
	 */
	private Date regtime;
	private Date firstlogintime;
	private Date lastlogintime;
	private Date lastleveluptime;
	/**
	 * The counters are initialised here rather than in the constructor, so the no-argument
	 * constructor yields zeros instead of nulls.
	 */
	private Long logintimes = 0L;
	private Long nowlevel = 0L;
	private Long onlinetime = 0L;
	private Long playernum = 0L;
	private Long savingtimes = 0L;
	private Long savingamount = 0L;
	private Long savingrmb = 0L;
	private Long rmbyuanbao = 0L;
	private Long expensetimes = 0L;
	private Long expenseamount = 0L;

	public UserStat() {
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public Long getChannel() {
		return channel;
	}

	public void setChannel(Long channel) {
		this.channel = channel;
	}

	public Long getChannelitem() {
		return channelitem;
	}

	public void setChannelitem(Long channelitem) {
		this.channelitem = channelitem;
	}

	public Long getRegtype() {
		return regtype;
	}

	public void setRegtype(Long regtype) {
		this.regtype = regtype;
	}

	public Long getWhiteuser() {
		return whiteuser;
	}

	public void setWhiteuser(Long whiteuser) {
		this.whiteuser = whiteuser;
	}

	public Long getProvince() {
		return province;
	}

	public void setProvince(Long province) {
		this.province = province;
	}

	public Long getCity() {
		return city;
	}

	public void setCity(Long city) {
		this.city = city;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getMobiletype() {
		return mobiletype;
	}

	public void setMobiletype(String mobiletype) {
		this.mobiletype = mobiletype;
	}

	public Date getRegtime() {
		return regtime;
	}

	public void setRegtime(Date regtime) {
		this.regtime = regtime;
	}

	public Date getFirstlogintime() {
		return firstlogintime;
	}

	public void setFirstlogintime(Date firstlogintime) {
		this.firstlogintime = firstlogintime;
	}

	public Date getLastlogintime() {
		return lastlogintime;
	}

	public void setLastlogintime(Date lastlogintime) {
		this.lastlogintime = lastlogintime;
	}

	public Date getLastleveluptime() {
		return lastleveluptime;
	}

	public void setLastleveluptime(Date lastleveluptime) {
		this.lastleveluptime = lastleveluptime;
	}

	public Long getLogintimes() {
		return logintimes;
	}

	/**
	 * Accepts null, which replaces the 0L default; code doing logintimes + 1 on a null value then
	 * throws NullPointerException on unboxing.
	 */
	public void setLogintimes(Long logintimes) {
		this.logintimes = logintimes;
	}

	public Long getNowlevel() {
		return nowlevel;
	}

	public void setNowlevel(Long nowlevel) {
		this.nowlevel = nowlevel;
	}

	public Long getOnlinetime() {
		return onlinetime;
	}

	public void setOnlinetime(Long onlinetime) {
		this.onlinetime = onlinetime;
	}

	public Long getPlayernum() {
		return playernum;
	}

	public void setPlayernum(Long playernum) {
		this.playernum = playernum;
	}

	public Long getSavingtimes() {
		return savingtimes;
	}

	public void setSavingtimes(Long savingtimes) {
		this.savingtimes = savingtimes;
	}

	public Long getSavingamount() {
		return savingamount;
	}

	public void setSavingamount(Long savingamount) {
		this.savingamount = savingamount;
	}

	public Long getSavingrmb() {
		return savingrmb;
	}

	/**
	 * savingrmb and rmbyuanbao are separate from savingamount; setting one leaves the others
	 * unchanged.
	 */
	public void setSavingrmb(Long savingrmb) {
		this.savingrmb = savingrmb;
	}

	public Long getRmbyuanbao() {
		return rmbyuanbao;
	}

	public void setRmbyuanbao(Long rmbyuanbao) {
		this.rmbyuanbao = rmbyuanbao;
	}

	public Long getExpensetimes() {
		return expensetimes;
	}

	public void setExpensetimes(Long expensetimes) {
		this.expensetimes = expensetimes;
	}

	public Long getExpenseamount() {
		return expenseamount;
	}

	public void setExpenseamount(Long expenseamount) {
		this.expenseamount = expenseamount;
	}
}
