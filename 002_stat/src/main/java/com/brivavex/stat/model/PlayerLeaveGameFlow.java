/*
 * Holds one record of a character leaving the game and renders it as a single bracketed log line.
 * Callers set the fields, then call printLog, which sends toLogString's text to the shared log4j
 * logger at info level. Its fields and layout match the other flow records in this package, with
 * an occurrence time added.
 */
package com.brivavex.stat.model;

import com.brivavex.tools.text.DateUtil;

import java.io.Serializable;
import java.util.Date;

import org.apache.log4j.Logger;

public class PlayerLeaveGameFlow implements Serializable{

	/**
	 * 玩家离线流水
	 */
	private static final long serialVersionUID = 1190630249672017690L;

	/**
	 * A static logger, so every leave record shares one log4j category.
	 */
	public static Logger logger = Logger.getLogger(PlayerLeaveGameFlow.class);
	
	private String playername = "";  //角色名称
	private String username = "";    //用户名
	private int nowlevel; //当前等级，角色当前的等级
	private String server = ""; //服务器
	private String career = ""; //职业
	/**
	 * In toLogString, 1 prints 女. Anything else, including the unset default 0, prints 男.
	 */
	private byte sex; //性别，男是0，女是1
	private String polcamp = "";  //阵营
	private String map = "";

	private String channel = "";
	private String channelitem = "";
	private String channelname = "";
	private String channelitemname = "";
	
	/**
	 * Epoch milliseconds. Left unset, it formats as the epoch instant rather than an empty value.
	 */
	private long regtime;	//角色创建时间
	
	/**
	 * Epoch milliseconds of the departure. It is the last value in the log line, under 发生时间.
	 */
	private long uptime; //发生时间
	
	public PlayerLeaveGameFlow() {
	}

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

	public int getNowlevel() {
		return nowlevel;
	}

	public void setNowlevel(int nowlevel) {
		this.nowlevel = nowlevel;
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

	public long getUptime() {
		return uptime;
	}

	public void setUptime(long uptime) {
		this.uptime = uptime;
	}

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
	
	/**
	 * Logs at info level, so the record only appears where info is enabled for this class.
	 */
	public void printLog(){
		logger.info(this.toLogString());
	}
	
	/**
	 * String fields start as "", so unset names print as empty brackets such as [地图:]. Numeric and
	 * time fields print 0 or the epoch date instead. Channel and sub-channel show as id/name, for
	 * example [渠道:c1/name1].
	 */
	public String toLogString(){

		return "[玩家名:"+playername+"] [用户名:"+username+"] [服务器:"+server+"] [级别:"+nowlevel+"]"+
		"[职业:"+career+"] [性别:"+(sex==1?"女":"男")+"] [阵营:"+polcamp+"] [地图:"+map+"] [渠道:"+channel+"/"+channelname+"] "+
        "[子渠道:"+channelitem+"/"+channelitemname+"] [账号注册时间:"+DateUtil.formatDate(new Date(regtime), "yyyyMMdd_HH:mm:ss")+"] [发生时间:"+DateUtil.formatDate(new Date(uptime), "yyyyMMdd_HH:mm:ss")+"]";
	}
}
