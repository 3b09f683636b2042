/*
 * Holds one record of a player using an item. The record carries the player's name, account,
 * server, level, career, sex, camp, map, channel and sub-channel, account registration time, event
 * time, and the item's name and type. Callers fill it through the setters and then call printLog.
 * printLog builds one bracketed line with toLogString and writes it at info level through the
 * logger that all instances share. String fields start initialised, so an unset field does not
 * print as null.
 */
package com.brivavex.stat.model;

import com.brivavex.tools.text.DateUtil;

import java.io.Serializable;
import java.util.Date;

import org.apache.log4j.Logger;

public class PlayerUseArticleFlow implements Serializable{
	
	private static final long serialVersionUID = 1052397019864489720L;
	
	/**
	 * Static and shared by every instance, so all item-use records go to the same log category.
	 */
	public static Logger logger = Logger.getLogger(PlayerUseArticleFlow.class);
	
	private String playername = "";
	
	private String username = "";
	
	private int nowlevel;
	
	private String server = "";
	
	private String career = "";
	
	/**
	 * Only the value 1 prints as the female label in toLogString; any other value, including the
	 * default 0, prints as the male label.
	 */
	private byte sex;
	
	private String polcamp = "";
	
	private String map = "";
	
	private String channel = "";
	
	private String channelitem = "";
	
	private String channelname = "";
	
	private String channelitemname = "";
	
	/**
	 * Milliseconds since the epoch, handed straight to new Date when formatting, so a value left
	 * at 0 prints as the epoch start.
	 */
	private long regtime;
	
	private long uptime;
	
	private String articleName = "";
	
	private String articleType = "";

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

	public String getArticleName() {
		return articleName;
	}

	public void setArticleName(String articleName) {
		this.articleName = articleName;
	}

	public String getArticleType() {
		return articleType;
	}

	public void setArticleType(String articleType) {
		this.articleType = articleType;
	}
	
	/**
	 * 把玩家使用物品的流水打印出来
	 */
	public void printLog(){
		// Builds the full line first and then logs it once, so each record becomes a single log
		// entry.
		String info = toLogString();
		logger.info(info);
	}
	
	/**
	 * Each field is wrapped in a labelled bracket. Channel and sub-channel are printed as id/name
	 * pairs, for example channel "a" with name "b" gives a/b. Both timestamps use the pattern
	 * yyyyMMdd_HH:mm:ss. A null passed to a string setter shows up here as the text null through
	 * string concatenation.
	 */
	public String toLogString(){
		return "[玩家名:"+this.playername+"] [用户名:"+this.username+"] [服务器:"+this.server+"] [级别:"+this.nowlevel
				+"]"+"[职业:"+this.career+"] [性别:"+(sex==1?"女":"男")+"] [阵营:"+this.polcamp+"] [地图:"+this.map+"] [渠道:"+this.channel+"/"+this.channelname+"] "
				+"[子渠道:"+this.channelitem+"/"+this.channelitemname+"] [账号注册时间:"+DateUtil.formatDate(new Date(regtime), "yyyyMMdd_HH:mm:ss")
				+"] [发生时间:"+DateUtil.formatDate(new Date(uptime), "yyyyMMdd_HH:mm:ss")+"] "
				+"[物品名:"+this.articleName+"] [物品类型:"+this.articleType+"]";
	}

}
