/*
 * Holds one trade between two players as a flat serializable record and turns it into a single
 * bracketed log line. Callers fill the fields through the setters, then call printLog, which
 * passes the text from toLogString to the class-wide log4j logger at info level. Traded items are
 * carried as three parallel arrays (name, count and index) that are joined by position. The coins
 * field holds the currency side of the trade.
 */
package com.brivavex.stat.model;

import com.brivavex.tools.text.DateUtil;

import java.io.Serializable;
import java.util.Date;

import org.apache.log4j.Logger;

public class PlayerMakeDealFlow implements Serializable{
	
	private static final long serialVersionUID = 3054986871216191019L;
	
	/**
	 * Shared by every instance, so all deal records go to the one log4j category named after this
	 * class.
	 */
	public static Logger logger = Logger.getLogger(PlayerMakeDealFlow.class);
	
	private String playername="";				//玩家名
	private String username="";				//用户名
	private int nowlevel;						//当前级别
	private String server="";					//服务器
	private String career="";
	private byte sex;
	private String polcamp = "";
	private String map = "";
	private String channel = "";
	private String channelitem = "";
	private String channelname = "";
	private String channelitemname = "";
	/**
	 * regtime and uptime hold epoch milliseconds; toLogString wraps each in java.util.Date before
	 * formatting it with the pattern yyyyMMdd_HH:mm:ss.
	 */
	private long regtime;
	private long uptime;
	private String dealWithPlayer = "";
	/**
	 * The three article arrays have no default and stay null until set. Entry i of each array
	 * describes the same item.
	 */
	private String[] articleEntityNames;
	private int[] articleEntityCounts;
	private int[] articleEntityIndexes;
	private long coins;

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
	public String getDealWithPlayer() {
		return dealWithPlayer;
	}
	public void setDealWithPlayer(String dealWithPlayer) {
		this.dealWithPlayer = dealWithPlayer;
	}
	public String[] getArticleEntityNames() {
		return articleEntityNames;
	}
	public void setArticleEntityNames(String[] articleEntityNames) {
		this.articleEntityNames = articleEntityNames;
	}
	public int[] getArticleEntityCounts() {
		return articleEntityCounts;
	}
	public void setArticleEntityCounts(int[] articleEntityCounts) {
		this.articleEntityCounts = articleEntityCounts;
	}
	public int[] getArticleEntityIndexes() {
		return articleEntityIndexes;
	}
	public void setArticleEntityIndexes(int[] articleEntityIndexes) {
		this.articleEntityIndexes = articleEntityIndexes;
	}
	public long getCoins() {
		return coins;
	}
	public void setCoins(long coins) {
		this.coins = coins;
	}

	
	
	/**
	 * The whole text is built before logging, so any exception from toLogString, such as one
	 * caused by a null article array, surfaces here and nothing is logged.
	 */
	public void printLog(){
		logger.info(toLogString());
	}
	public String toLogString() {

		StringBuffer sb = new StringBuffer();
		// The loop runs over the names only, so articleEntityNames must be non-null, and counts
		// and indexes must each be at least as long or an ArrayIndexOutOfBoundsException follows.
		// For example, names {A,B}, counts {3,1} and indexes {0,5} give {A:3:0}{B:1:5}, and an
		// empty names array gives an empty item field.
		for(int i=0;i<articleEntityNames.length;i++){
			sb.append("{" + articleEntityNames[i] + ":" + articleEntityCounts[i] + ":" + articleEntityIndexes[i]+"}");
		}

		String articleDesp = sb.toString();

		// sex 1 prints 女, and any other byte, including the default 0, prints 男. Text fields
		// default to empty strings, so unset ones print as blank brackets. dealWithPlayer is read
		// through its getter.
		return "[玩家名:" + playername + "] [用户名:" + username + "] [服务器:"+server+"] [级别:" + nowlevel+"]"
		+ "[职业:"+career+"] [性别:"+(sex==1?"女":"男")+"] [阵营:"+polcamp+"] [地图:"+map+"] [渠道:"+channel+"/"+channelname+"] "
		+ "[子渠道:"+channelitem+"/"+channelitemname+"] [账号注册时间:"+ DateUtil.formatDate(new Date(regtime), "yyyyMMdd_HH:mm:ss")
		+ "] " + "[发生时间:" + DateUtil.formatDate(new Date(uptime), "yyyyMMdd_HH:mm:ss")
		+ "] " + "[交易方:" +  getDealWithPlayer()+ "] [交易物品:"+articleDesp+"] [交易金币:"+coins+"]";
		
		
	}
	
	
	
	

}
