/*
 * Holds one top-up record for a player. The record carries the player's identity and profile
 * (level, career, sex, camp, map, gang), the channel and sub-channel with their display names, the
 * payment platform and medium, the order number, the amounts, the success flag, and the times.
 * Callers fill it through the setters and then call printLog, which logs the line built by
 * toLogString at info level through the shared class logger. Province, city and regtime are held
 * and exposed by accessors, but they are not part of the log line. String fields start
 * initialised, so unset ones do not print as null.
 */
package com.brivavex.stat.model;

import com.brivavex.tools.text.DateUtil;

import java.io.Serializable;
import java.util.Date;

import org.apache.log4j.Logger;

public class SavingYuanbaoFlow implements Serializable{
	
	private static final long serialVersionUID = 607872540306740024L;
	
	/**
	 * Static and shared by every instance, so all top-up records go to one log category.
	 */
	public static Logger logger = Logger.getLogger(SavingYuanbaoFlow.class);
	
	//充值角色的角色名，游戏中的角色（用于关联其他条件）
	private String playername = "";
	
	/**
	 * Account name, kept separately from the character name above and printed right after it.
	 */
	private String username = "";
	
	//是否为玩家第一次充值
	private boolean firstsaving;
	
	//玩家现在的级别
	private int level;
	
	//服务器名
	private String server = "";
	
	//充值角色的职业
	private String career = "";
	
	//充值角色的性别
	private byte sex;
	
	//充值角色的阵营
	private String polcamp = "";
	
	//充值角色当前所在的游戏地图
	private String map = "";
	
	//充值角色所在的帮派
	private String gang = "";
	
	//充值角色所在的推广渠道
	private String channel = "";
	
	//游戏子渠道
	private String channelitem = "";
	
	/**
	 * Display name for channel; the log prints the two as channel/channelname.
	 */
	private String channelname = "";
	
	/**
	 * Display name for channelitem; the log prints the two as channelitem/channelitemname.
	 */
	private String channelitemname = "";
	
	//充值平台，例如：易宝，支付宝，话费等
	private String platform = "";
	
	//充值介质,例如银行信用卡，神州卡，联通卡等
	private String medium = "";
	
	//充值的元宝个数,充值元宝的个数
	private long amount;
	
	//充值人民币消费,充值消费人民币的金额
	private long rmb;

	/**
	 * Printed verbatim as true or false in the log line.
	 */
	private boolean succ;
	
	/**
	 * Printed after the RMB amount; no value is derived from it in this class.
	 */
	private long cost;
	//充值订单号
	private String order = "";
	
	/**
	 * Milliseconds since the epoch; unlike time, it is never formatted or printed here.
	 */
	private long regtime;
	
	//充值时间,充值记录生成的时间
	private long time;

	public String getPlayername() {
		return playername;
	}

	public void setPlayername(String playername) {
		this.playername = playername;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}
	
	public boolean isFirstsaving() {
		return firstsaving;
	}

	public void setFirstsaving( boolean firstsaving ) {
		this.firstsaving = firstsaving;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public String getServer() {
		return server;
	}

	public void setServer(String server) {
		this.server = server;
	}

	public String getCareer() {
		return career;
	}

	public void setCareer(String career) {
		this.career = career;
	}

	public byte getSex() {
		return sex;
	}

	public void setSex(byte sex) {
		this.sex = sex;
	}

	public String getPolcamp() {
		return polcamp;
	}

	public void setPolcamp(String polcamp) {
		this.polcamp = polcamp;
	}

	public String getMap() {
		return map;
	}

	public void setMap(String map) {
		this.map = map;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public String getChannelitem() {
		return channelitem;
	}

	public void setChannelitem(String channelitem) {
		this.channelitem = channelitem;
	}

	public String getPlatform() {
		return platform;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public String getMedium() {
		return medium;
	}

	public void setMedium(String medium) {
		this.medium = medium;
	}

	public long getAmount() {
		return amount;
	}

	public void setAmount(long amount) {
		this.amount = amount;
	}

	public long getRmb() {
		return rmb;
	}

	public void setRmb(long rmb) {
		this.rmb = rmb;
	}

	public long getCost() {
		return cost;
	}

	public void setCost(long cost) {
		this.cost = cost;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getOrder() {
		return order;
	}

	public void setOrder(String order) {
		this.order = order;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}
	
	/**
	 * Declared here below the accessors but used the same as the other fields; only its getter and
	 * setter read or write it.
	 */
	private String province = "";
	
	private String city = "";

	public String getChannelname() {
		return channelname;
	}

	public void setChannelname(String channelname) {
		this.channelname = channelname;
	}

	public String getChannelitemname() {
		return channelitemname;
	}

	public void setChannelitemname(String channelitemname) {
		this.channelitemname = channelitemname;
	}
	

	public long getRegtime() {
		return regtime;
	}

	public void setRegtime(long regtime) {
		this.regtime = regtime;
	}

	public boolean isSucc() {
		return succ;
	}

	public void setSucc(boolean succ) {
		this.succ = succ;
	}

	/**
	 * 把玩家的充值流水打印出来
	 */
	public void printLog(){
		// Builds the whole line first so that each top-up becomes one log entry.
		String log = toLogString();
		logger.info(log);
	}
	
	/**
	 * Fields follow a fixed order: identity, first-top-up flag, server and level, profile,
	 * channels, platform, medium, order, coins, RMB, cost, success, then time. The boolean fields
	 * print as true or false. Sex prints the female label only for 1. Time is formatted as
	 * yyyyMMdd_HH:mm:ss, so a time left at 0 shows the epoch start.
	 */
	public String toLogString(){
		return "[玩家名:"+this.playername+"] [用户名:"+this.username+"] [第一次充值:"+this.firstsaving+"] "
				+"[服务器:"+this.server+"] [级别:"+this.level+"]"+"[职业:"+this.career+"] [性别:"+(sex==1?"女":"男")+"] [阵营:"+this.polcamp+"] [地图:"+this.map+"] [帮派:"+this.gang+"] [渠道:"+this.channel+"/"+this.channelname+"] "
				+"[子渠道:"+this.channelitem+"/"+this.channelitemname+"] [充值平台:"+this.platform+"] [充值介质:"+this.medium
				+"] [订单号:"+this.order+"] [充值元宝:"+this.amount+"] "
				+"[充值人名币:"+this.rmb+"] [成本:"+this.cost+"] [是否成功:"+this.succ+"] [时间:"+DateUtil.formatDate(new Date(time), "yyyyMMdd_HH:mm:ss")+"]";
	}

	public String getGang() {
		return gang;
	}

	public void setGang(String gang) {
		this.gang = gang;
	}
	
}
