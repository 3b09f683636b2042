/*
 * Holds one record of a character logging out and renders it as a single bracketed log line with
 * login time, logout time and online duration. Callers fill it through the setters, then printLog
 * sends toLogString's text to the class-wide log4j logger at info level. Like PlayerLoginFlow, it
 * uses level rather than nowlevel, but it also carries the map.
 */
package com.brivavex.stat.model;

import com.brivavex.tools.text.DateUtil;

import java.io.Serializable;
import java.util.Date;

import org.apache.log4j.Logger;

public class PlayerLogoutFlow implements Serializable{

	/**
	 * 玩家登出之数据
	 */
	private static final long serialVersionUID = 792235943736107735L;

	public static Logger logger = Logger.getLogger(PlayerLogoutFlow.class);
	
	private String playername = "";
	private String username = "";
	private int level;
	private String server = "";
	private String career = "";
	/**
	 * In toLogString, only 1 becomes 女. All other values, including the default 0, become 男.
	 */
	private byte sex; //性别，男是0，女是1
	private String polcamp = "";
	private String map = "";
	private String channel = "";
	private String channelitem = "";
	private String channelname = "";
	private String channelitemname = "";
	/**
	 * Epoch milliseconds. Both this and logouttime are formatted with the yyyyMMdd_HH:mm:ss
	 * pattern.
	 */
	private long logintime;
	private long logouttime;
	/**
	 * Stored as given. Nothing here derives it from logintime and logouttime, and toLogString
	 * prints the raw number with no unit or formatting.
	 */
	private long onlinetime;
	
	public PlayerLogoutFlow(){
		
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

	public long getLogintime() {
		return logintime;
	}

	public void setLogintime(long logintime) {
		this.logintime = logintime;
	}

	public long getLogouttime() {
		return logouttime;
	}

	public void setLogouttime(long logouttime) {
		this.logouttime = logouttime;
	}

	public long getOnlinetime() {
		return onlinetime;
	}

	public void setOnlinetime(long onlinetime) {
		this.onlinetime = onlinetime;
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
	 * Logs at info level through the logger shared by all instances.
	 */
	public void printLog(){
		logger.info(this.toLogString());
	}
	
	/**
	 * The three time values close the line in the order login, logout, duration. For example,
	 * onlinetime 3600 prints as [在线时长:3600], whatever unit the caller used.
	 */
	public String toLogString(){

		return "[玩家名:"+playername+"] [用户名:"+username+"] [服务器:"+server+"] [级别:"+level+"]"+
		"[职业:"+career+"] [性别:"+(sex==1?"女":"男")+"] [阵营:"+polcamp+"] [地图:"+map+"] [渠道:"+channel+"/"+channelname+"] "+
        "[子渠道:"+channelitem+"/"+channelitemname+"] [登陆时间:"+DateUtil.formatDate(new Date(logintime), "yyyyMMdd_HH:mm:ss")+"] "+
        "[下线时间:"+DateUtil.formatDate(new Date(logouttime), "yyyyMMdd_HH:mm:ss")+"] "+
        "[在线时长:"+onlinetime+"]";
	}
}
