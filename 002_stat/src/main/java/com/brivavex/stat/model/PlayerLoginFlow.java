/*
 * Holds one record of a character logging into the game and renders it as a single bracketed log
 * line. Callers set the fields, then printLog sends toLogString's text to the class-wide log4j
 * logger at info level. Unlike most flow records here, it carries no map or registration time, and
 * its level field is named level rather than nowlevel.
 */
package com.brivavex.stat.model;

import com.brivavex.tools.text.DateUtil;

import java.io.Serializable;
import java.util.Date;

import org.apache.log4j.Logger;

public class PlayerLoginFlow implements Serializable{

	/**
	 * 玩家登陆游戏的流水
	 */
	private static final long serialVersionUID = 7732205027362961208L;

	public static Logger logger = Logger.getLogger(PlayerLoginFlow.class);
	
	private String playername = "";
	private String username = "";
	/**
	 * Accessed through getLevel and setLevel, not getNowlevel as in several sibling records.
	 */
	private int level;
	private String server = "";
	private String career = "";
	/**
	 * toLogString prints 女 only when this is 1. Otherwise it prints 男.
	 */
	private byte sex; //性别，男是0，女是1
	private String polcamp = "";
	private String channel = "";
	private String channelitem = "";
	private String channelname = "";
	private String channelitemname = "";
	/**
	 * Epoch milliseconds of the login. This is the only time printed, under 时间.
	 */
	private long time;
	
	public PlayerLoginFlow(){
		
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

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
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

	
	/**
	 * Logs at info level through the shared static logger.
	 */
	public void printLog(){
		logger.info(this.toLogString());
	}
	
	/**
	 * Ends after the sub-channel pair and time. For example, channel "c1" named "n1" prints
	 * [渠道:c1/n1]. Unset strings print as empty brackets, because every string field starts as "".
	 */
	public String toLogString(){

		return "[玩家名:"+playername+"] [用户名:"+username+"] [服务器:"+server+"] [级别:"+level+"]"+
		"[职业:"+career+"] [性别:"+(sex==1?"女":"男")+"] [阵营:"+polcamp+"] [渠道:"+channel+"/"+channelname+"] "+
        "[子渠道:"+channelitem+"/"+channelitemname+"] [时间:"+DateUtil.formatDate(new Date(time), "yyyyMMdd_HH:mm:ss")+"]";
								
	}
}
