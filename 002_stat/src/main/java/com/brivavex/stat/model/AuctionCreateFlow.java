/*
 * Records an auction listing (seller, item, start price, buy-out price, time and auction id) and
 * turns it into one bracketed log line. Fill it through the setters; printLog then sends
 * toLogString to the class logger at INFO.
 */
package com.brivavex.stat.model;

import com.brivavex.tools.text.DateUtil;

import java.io.Serializable;
import java.util.Date;

import org.apache.log4j.Logger;

public class AuctionCreateFlow implements Serializable  {
	
	private static final long serialVersionUID = 5781802351444416701L;
	public static Logger logger = Logger.getLogger(AuctionCreateFlow.class);
	
	/**
	 * String fields default to empty, so an unset name appears as an empty segment rather than
	 * null.
	 */
	private String seller = "";
	private String sellerUsername = "";
	private String server = "";
	private String articleEntityName = "";
	private int articleEntityCount;
	/**
	 * Prices are long, unlike the int price in ArticleStatFlow. They are appended as plain numbers
	 * with no currency segment.
	 */
	private long startPrice;
	private long buyPrice;
	/**
	 * Epoch milliseconds, used only for the time segment.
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
	public long getStartPrice() {
		return startPrice;
	}
	public void setStartPrice(long startPrice) {
		this.startPrice = startPrice;
	}
	public long getBuyPrice() {
		return buyPrice;
	}
	public void setBuyPrice(long buyPrice) {
		this.buyPrice = buyPrice;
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
	 * The time segment comes right after the server and ahead of the item fields. Lone spaces
	 * split the line into seller, server/time and item groups. The auction id closes the line, as
	 * it also closes the AuctionUpdateFlow and AuctionFinishFlow lines.
	 */
	public String toLogString() {
		StringBuilder sb = new StringBuilder();
		
		sb.append("[卖方:").append(seller).append("]");
		sb.append(" [卖方用户:").append(sellerUsername).append("]");
		sb.append(" ");
		sb.append("[服务器:").append(server).append("]");
		sb.append(" [发生时间:").append(DateUtil.formatDate(new Date(uptime),"yyyyMMdd_HH:mm:ss")).append("]");
		sb.append(" ");
		sb.append("[物品名:").append(articleEntityName).append("]");
		sb.append(" [物品数量:").append(articleEntityCount).append("]");
		sb.append(" [起始价:").append(startPrice).append("]");
		sb.append(" [一口价:").append(buyPrice).append("]");
		sb.append(" [拍卖id:").append(auctionid).append("]");
		
		return sb.toString();
	}
}
