/*
 * Holds one shop purchase record for a player and turns it into a single log line of bracketed
 * label:value segments. Callers fill the fields through the setters, then call printLog, which
 * writes toLogString at INFO level through the class logger. Nothing is validated or computed on
 * the way.
 */
package com.brivavex.stat.model;

import com.brivavex.tools.text.DateUtil;

import java.io.Serializable;
import java.util.Date;

import org.apache.log4j.Logger;

public class ArticleStatFlow implements Serializable  {
	
	/**
	 * Fixed version id keeps serialized instances readable by builds whose fields still match. The
	 * static logger is not part of the serialized state.
	 */
	private static final long serialVersionUID = -7087003336578201079L;
	public static Logger logger = Logger.getLogger(ArticleStatFlow.class);
	
	/**
	 * Most string fields start empty, but map and shopname start null. StringBuilder.append writes
	 * a null String as the text null, so an unset map or shop name shows up as null in the log
	 * line.
	 */
	private String playername = "";
	private String username = "";
	private int level;
	private String map;
	private String server = "";
	private String career = "";
	private String articlename = "";
	private int  price;
	private int  count;
	private int  expense;
	/**
	 * Stored and logged as the raw number. CurrencyType maps 0 to 3 to descriptions, but nothing
	 * here checks or converts the value.
	 */
	private int  currencytype;
	private String shopname;
	/**
	 * Epoch milliseconds. toLogString wraps it in a Date, so the default 0 logs as the epoch
	 * instant.
	 */
	private long buytime;
	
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
	public String getMap() {
		return map;
	}
	public void setMap(String map) {
		this.map = map;
	}
	public String getArticlename() {
		return articlename;
	}
	public void setArticlename(String articlename) {
		this.articlename = articlename;
	}
	public int getPrice() {
		return price;
	}
	public void setPrice(int price) {
		this.price = price;
	}
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public int getExpense() {
		return expense;
	}
	public void setExpense(int expense) {
		this.expense = expense;
	}
	public int getCurrencytype() {
		return currencytype;
	}
	public void setCurrencytype(int currencytype) {
		this.currencytype = currencytype;
	}
	public String getShopname() {
		return shopname;
	}
	public void setShopname(String shopname) {
		this.shopname = shopname;
	}
	public long getBuytime() {
		return buytime;
	}
	public void setBuytime(long buytime) {
		this.buytime = buytime;
	}
	
	public void printLog() {
		logger.info(this.toLogString());
	}
	/**
	 * Segment order and separators are fixed: item, player, user, server, level, career with no
	 * leading space, map, price, count, a lone space, cost, currency, shop, an empty bracket pair,
	 * then the time passed to DateUtil with pattern yyyyMMdd_HH:mm:ss. Reordering here changes
	 * every line written.
	 */
	public String toLogString() {
		StringBuilder sb = new StringBuilder();
	
		sb.append("[物品:").append(articlename).append("]");
		sb.append(" [玩家名:").append(playername).append("]");
		sb.append(" [用户名:").append(username).append("]");
		sb.append(" [服务器:").append(server).append("]");
		sb.append(" [级别:").append(level).append("]");
		sb.append("[职业:").append(career).append("]");
		sb.append(" [地图:").append(map).append("]");
		sb.append(" [价格:").append(price).append("]");
		sb.append(" [数量:").append(count).append("]");
		sb.append(" ");
		sb.append("[花费:").append(expense).append("]");
		sb.append(" [货币类型:").append(currencytype).append("]");
		sb.append(" [商店:").append(shopname).append("]");
		sb.append(" []");
		sb.append(" [时间:").append(DateUtil.formatDate(new Date(buytime),"yyyyMMdd_HH:mm:ss")).append("]");
		
		return sb.toString();
	}
}
