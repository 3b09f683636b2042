/*
 * Captures an auction price update (seller, the pricer, item, amount, time and auction id) and
 * logs it as a single bracketed line via printLog. Its fields and layout match AuctionFinishFlow,
 * with pricer in place of buyer.
 */
package com.brivavex.stat.model;

import com.brivavex.tools.text.DateUtil;

import java.io.Serializable;
import java.util.Date;

import org.apache.log4j.Logger;

public class AuctionUpdateFlow implements Serializable  {
	
	private static final long serialVersionUID = 4912179895812071925L;
	public static Logger logger = Logger.getLogger(AuctionUpdateFlow.class);
	
	private String seller = "";
	private String sellerUsername = "";
	/**
	 * The pricer fields are logged under the same labels AuctionFinishFlow uses for its buyer.
	 * Only the amount label tells an update line from a finish line.
	 */
	private String pricer = "";
	private String pricerUsername = "";
	private String server = "";
	private String articleEntityName = "";
	private int articleEntityCount;
	/**
	 * Amount for this update, logged as a raw long. Nothing here compares it with earlier updates
	 * or the start price.
	 */
	private long coins;
	/**
	 * Epoch milliseconds, formatted through DateUtil with pattern yyyyMMdd_HH:mm:ss.
	 */
	private long uptime;
	private long auctionid;
	
	public String getSeller() {
		return seller;
	}
	public void setSeller(String seller) {
		this.seller = seller;
	}
	public String getSellerUsername() {
		return sellerUsername;
	}
	public void setSellerUsername(String sellerUsername) {
		this.sellerUsername = sellerUsername;
	}
	public String getPricer() {
		return pricer;
	}
	public void setPricer(String pricer) {
		this.pricer = pricer;
	}
	public String getPricerUsername() {
		return pricerUsername;
	}
	public void setPricerUsername(String pricerUsername) {
		this.pricerUsername = pricerUsername;
	}
	public String getServer() {
		return server;
	}
	public void setServer(String server) {
		this.server = server;
	}
	public String getArticleEntityName() {
		return articleEntityName;
	}
	public void setArticleEntityName(String articleEntityName) {
		this.articleEntityName = articleEntityName;
	}
	public int getArticleEntityCount() {
		return articleEntityCount;
	}
	public void setArticleEntityCount(int articleEntityCount) {
		this.articleEntityCount = articleEntityCount;
	}
	public long getCoins() {
		return coins;
	}
	public void setCoins(long coins) {
		this.coins = coins;
	}
	public long getUptime() {
		return uptime;
	}
	public void setUptime(long uptime) {
		this.uptime = uptime;
	}
	public long getAuctionid() {
		return auctionid;
	}
	public void setAuctionid(long auctionid) {
		this.auctionid = auctionid;
	}
	
	public void printLog() {
		logger.info(this.toLogString());
	}
	
	/**
	 * Builds the line in a fixed order. A null passed to any string setter is appended as the text
	 * null, since StringBuilder does that for null strings.
	 */
	public String toLogString() {
		StringBuilder sb = new StringBuilder();
		
		sb.append("[卖方:").append(seller).append("]");
		sb.append(" [卖方用户:").append(sellerUsername).append("]");
		sb.append(" [买方:").append(pricer).append("]");
		sb.append(" [买方用户:").append(pricerUsername).append("]");
		sb.append(" ");
		sb.append("[服务器:").append(server).append("]");
		sb.append(" [发生时间:").append(DateUtil.formatDate(new Date(uptime),"yyyyMMdd_HH:mm:ss")).append("]");
		sb.append(" ");
		sb.append("[物品名:").append(articleEntityName).append("]");
		sb.append(" [物品数量:").append(articleEntityCount).append("]");
		sb.append(" [出价:").append(coins).append("]");
		sb.append(" [拍卖id:").append(auctionid).append("]");
		
		return sb.toString();
	}
}
