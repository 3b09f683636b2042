/*
 * Records a single spending event by a player (identity, server, map, item, channel, amount and
 * time) and renders it as one log line. Most String fields start as empty strings, while sex,
 * polcamp and currency start as null, so unset values appear in the line either as empty text or
 * as the word null. printLog hands the result of toLogString to a class-wide log4j logger at info
 * level. toLogString turns time into a Date and formats it through DateUtil with a fixed pattern.
 */
package com.brivavex.stat.model;

import com.brivavex.tools.text.DateUtil;

import java.io.Serializable;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * 消费流水
 */
public class ExpenseFlow implements Serializable {

	private static final long serialVersionUID = -4829397851821231004L;

	/**
	 * Static, so it is shared by every instance and is not written out when an ExpenseFlow is
	 * serialized. It is public and not final, so reassigning it changes where printLog writes for
	 * every instance.
	 */
	public static Logger logger = Logger.getLogger(ExpenseFlow.class);
	
	/**
	 * 角色名
	 */
	private String playername = "";
	/**
	 * 用户名
	 */
	private String username = "";
	/**
	 * 等级
	 */
	private int nowlevel;
	/**
	 * 服务器名字
	 */
	private String server = "";
	/**
	 * 职业
	 */
	private String career = "";
	/**
	 * 性别
	 */
	private String sex;
	/**
	 * 阵营
	 */
	private String polcamp;
	/**
	 * 地图
	 */
	private String map = "";
	/**
	 * 货币类型
	 */
	private String currency;
	/**
	 * 消费类型
	 */
	private String expenseType = "";
	/**
	 * 消费物品
	 */
	private String article = "";
	
	private String sort = "";
	
	private String subsort = "";
	
	private String color = "";
	
	/**
	 * Set explicitly to 0, the same value an int field gets by default, so an unset article level
	 * prints as 0.
	 */
	private int articlelevel = 0;
	
	/**
	 * channel and channelitem are paired with channelname and channelitemname. toLogString prints
	 * each pair joined by a slash; for example, channel "a" with an empty channelname prints as
	 * a/.
	 */
	private String channel = "";
	
	private String channelitem = "";
	
	private String channelname = "";
	
	private String channelitemname = "";
	
	/**
	 * 金额
	 */
	private long amount;
	
	/**
	 * count, like nowlevel, amount, totalSaving and time, is a primitive, so it defaults to 0 and
	 * can never be null.
	 */
	private int count;
	
	
	/**
	 * 累计充值
	 */
	private long totalSaving;
	/**
	 * 时间
	 */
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

	public String getMap() {
		return map;
	}

	public void setMap(String map) {
		this.map = map;
	}

	public String getExpenseType() {
		return expenseType;
	}

	public void setExpenseType(String expenseType) {
		this.expenseType = expenseType;
	}

	public long getAmount() {
		return amount;
	}

	public void setAmount(long amount) {
		this.amount = amount;
	}

	public String getArticle() {
		return article;
	}

	public void setArticle(String article) {
		this.article = article;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public long getTime() {
		return time;
	}

	/**
	 * time must be in milliseconds since the epoch, because toLogString passes it to new
	 * Date(long). A value of 1000 is read as one second past the epoch.
	 */
	public void setTime(long time) {
		this.time = time;
	}

	public String getSort() {
		return sort;
	}

	public void setSort(String sort) {
		this.sort = sort;
	}

	public String getSubsort() {
		return subsort;
	}

	public void setSubsort(String subsort) {
		this.subsort = subsort;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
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

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getPolcamp() {
		return polcamp;
	}

	public void setPolcamp(String polcamp) {
		this.polcamp = polcamp;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public int getArticlelevel() {
		return articlelevel;
	}

	public void setArticlelevel(int articlelevel) {
		this.articlelevel = articlelevel;
	}

	public long getTotalSaving() {
		return totalSaving;
	}

	public void setTotalSaving(long totalSaving) {
		this.totalSaving = totalSaving;
	}

	/**
	 * The full string is built even when info logging is disabled, because toLogString runs before
	 * logger.info is called.
	 */
	public void printLog() {
		logger.info(toLogString());
	}
	
	/**
	 * Concatenates every field into bracketed, labelled segments in a fixed order. Null String
	 * fields such as an unset sex print as the text null, and int and long fields print as decimal
	 * numbers.
	 */
	public String toLogString() {
		return "[玩家名:" + playername + "] " + "[用户名:" + username + "] "
				+ "[服务器:" + server + "] " + "[级别:" + nowlevel + "]"
				+ "[职业:" + career + "] " + "[性别:" + sex + "] " + "[阵营:" + polcamp + "] [地图:"
				+ map + "] [消费类型:" + expenseType + "] [货币类型:" + currency+"] [额度:"+ amount+"] " + "[物品:" + article + "] [大类:" + sort + "] [小类:" + subsort +"] [品质:" + color+"] [使用等级:" + articlelevel + "] [数量:" + count + "] [累计充值:" + totalSaving
				+ "] [渠道:" +channel +"/"+ channelname + "] " +"[子渠道:"+ channelitem +"/"+channelitemname+"] " 
				+ "[时间:" +DateUtil.formatDate(new Date(time), "yyyyMMdd_HH:mm:ss") +"]";
	}
}
