/*
 * Holds a player's cumulative statistics as a serializable bean that also implements the Cacheable
 * interface. Attributes such as sex, career, camp, map, server and channel are stored as Long
 * values rather than the text that the flow records carry. Counters and balances for money, bound
 * and unbound yuanbao and rmb start at 0L, while identity, level, time and attribute fields stay
 * null until set. Every getter returns the stored value unchanged except getSavingrmb, which maps
 * null to 0.
 */
package com.brivavex.stat.model;

import com.brivavex.tools.cache.Cacheable;

import java.io.Serializable;
import java.util.Date;

public class PlayerStat implements Serializable,Cacheable {

	/**
	 * id is a boxed Long with no default, so it reads null until assigned.
	 */
	private Long id;
	private String name;
	private String username;
	private Date createtime;	//创建时间
	private Long nowlevel;		//当前级别
	private Long sex;			//性别
	private Long career;		//职业
	private Long polcamp;		//阵营
	private Long map;			//地图
	private Long server;
	/**
	 * These boxed counters start at 0L, so a fresh instance reads zero. A setter given null still
	 * stores null, and the matching getter returns it unchanged, except for savingrmb.
	 */
	private Long money = 0L;	//金币
	private Long bindyuanbao = 0L;//绑定元宝
	private Long yuanbao = 0L;//元宝
	private Long totalsavingmoney = 0L;//累计入账金币
	private Long totalexpensemoney = 0L;//累计出账金币
	private Long totalsavingbindyuanbao = 0L;//累计入账绑定元宝
	private Long totalexpensebindyuanbao = 0L;//累计出账绑定元宝
	private Long totalsavingrmbyuanbao = 0L;//累计入账人民币元宝
	private Long totalexpensermbyuanbao = 0L;//累计出账人民币元宝
	/**
	 * lastlogintime is a Long with no default, unlike createtime, which is a java.util.Date.
	 */
	private Long lastlogintime;	//最后登录时间
	private Long channel;		//渠道
	private Long channelitem;	//渠道子项
	private Long logintimes = 0L;	//登录次数
	private Long onlinetime = 0L;	//在线时间
	private Long savingrmb = 0L;//用户充值总额
	/**
	 * Defaults to 0 for a new instance. No method of this class reads or changes the flag beyond
	 * its getter and setter.
	 */
	private Integer deleted = 0;			//逻辑删除标记

	
	/**
	 * Leaves every field at its declared default; all values are filled in through the setters.
	 */
	public PlayerStat() {
	}

	public Long getId() {
		return this.id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUsername() {
		return this.username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public Date getCreatetime() {
		return this.createtime;
	}

	public void setCreatetime(Date createtime) {
		this.createtime = createtime;
	}

	public Long getNowlevel() {
		return nowlevel;
	}

	public void setNowlevel(Long nowlevel) {
		this.nowlevel = nowlevel;
	}

	public Long getSex() {
		return sex;
	}

	public void setSex(Long sex) {
		this.sex = sex;
	}

	public Long getCareer() {
		return career;
	}

	public void setCareer(Long career) {
		this.career = career;
	}

	public Long getPolcamp() {
		return polcamp;
	}

	public void setPolcamp(Long polcamp) {
		this.polcamp = polcamp;
	}

	public Long getMap() {
		return map;
	}

	public void setMap(Long map) {
		this.map = map;
	}

	public Long getServer() {
		return server;
	}

	public void setServer(Long server) {
		this.server = server;
	}

	public Long getMoney() {
		return money;
	}

	public void setMoney(Long money) {
		this.money = money;
	}

	
	public Long getBindyuanbao() {
		return bindyuanbao;
	}

	public void setBindyuanbao(Long bindyuanbao) {
		this.bindyuanbao = bindyuanbao;
	}

	public Long getYuanbao() {
		return yuanbao;
	}

	public void setYuanbao(Long yuanbao) {
		this.yuanbao = yuanbao;
	}

	public Long getTotalsavingmoney() {
		return totalsavingmoney;
	}

	public void setTotalsavingmoney(Long totalsavingmoney) {
		this.totalsavingmoney = totalsavingmoney;
	}

	public Long getTotalexpensemoney() {
		return totalexpensemoney;
	}

	public void setTotalexpensemoney(Long totalexpensemoney) {
		this.totalexpensemoney = totalexpensemoney;
	}

	public Long getTotalsavingbindyuanbao() {
		return totalsavingbindyuanbao;
	}

	public void setTotalsavingbindyuanbao(Long totalsavingbindyuanbao) {
		this.totalsavingbindyuanbao = totalsavingbindyuanbao;
	}

	public Long getTotalexpensebindyuanbao() {
		return totalexpensebindyuanbao;
	}

	public void setTotalexpensebindyuanbao(Long totalexpensebindyuanbao) {
		this.totalexpensebindyuanbao = totalexpensebindyuanbao;
	}

	public Long getTotalsavingrmbyuanbao() {
		return totalsavingrmbyuanbao;
	}

	public void setTotalsavingrmbyuanbao(Long totalsavingrmbyuanbao) {
		this.totalsavingrmbyuanbao = totalsavingrmbyuanbao;
	}

	public Long getTotalexpensermbyuanbao() {
		return totalexpensermbyuanbao;
	}

	public void setTotalexpensermbyuanbao(Long totalexpensermbyuanbao) {
		this.totalexpensermbyuanbao = totalexpensermbyuanbao;
	}

	public Long getLastlogintime() {
		return lastlogintime;
	}

	public void setLastlogintime(Long lastlogintime) {
		this.lastlogintime = lastlogintime;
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

	public Long getLogintimes() {
		return logintimes;
	}

	public void setLogintimes(Long logintimes) {
		this.logintimes = logintimes;
	}

	public Long getOnlinetime() {
		return onlinetime;
	}

	public void setOnlinetime(Long onlinetime) {
		this.onlinetime = onlinetime;
	}

	public Long getSavingrmb() {
		// The conditional is typed long, so a non-null value is unboxed and reboxed, while a null
		// field yields 0L instead of null. setSavingrmb(null) still stores null, but this getter
		// then reads it as 0.
		return savingrmb==null?0:savingrmb;
	}

	public void setSavingrmb(Long savingrmb) {
		this.savingrmb = savingrmb;
	}

	public Integer getDeleted() {
		return deleted;
	}

	public void setDeleted(Integer deleted) {
		this.deleted = deleted;
	}

	/**
	 * Returns the constant 0 regardless of what the fields hold.
	 */
	public int getSize() {
		return 0;
	}

}
