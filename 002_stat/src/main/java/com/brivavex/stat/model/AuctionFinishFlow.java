/*
 * Captures a completed auction sale and writes it as one bracketed log line through printLog and
 * toLogString. The record holds the seller and buyer with their user names, the item, the final
 * coin amount, the time and the auction id. The layout mirrors AuctionCreateFlow, adding the buyer
 * segments and replacing the two prices with one amount.
 */
package com.brivavex.stat.model;

import com.brivavex.tools.text.DateUtil;

import java.io.Serializable;
import java.util.Date;

import org.apache.log4j.Logger;

public class AuctionFinishFlow implements Serializable  {
	
	/**
	 * Fixed version id. The logger field is static, so it is not written with an instance.
	 */
	private static final long serialVersionUID = 177400384211269932L;
	public static Logger logger = Logger.getLogger(AuctionFinishFlow.class);
	
	private String seller = "";
	private String sellerUsername = "";
	/**
	 * Buyer fields default to empty strings like the seller fields, so a sale logged without a
	 * buyer shows empty segments.
	 */
	private String buyer = "";
	private String buyerUsername = "";
	private String server = "";
	private String articleEntityName = "";
	private int articleEntityCount;
	/**
	 * A long amount appended without conversion or a currency label.
	 */
	private long coins;
	private long uptime;
	private long auctionid;
	
	public String getSeller() {
		return seller;
	}
	public void setSeller(String seller) {
		this.seller = seller;
	}
	public String getBuyer() {
		return buyer;
	}
	public void setBuyer(String buyer) {
		this.buyer = buyer;
	}
	public String getSellerUsername() {
		return sellerUsername;
	}
	public void setSellerUsername(String sellerUsername) {
		this.sellerUsername = sellerUsername;
	}
	public String getBuyerUsername() {
		return buyerUsername;
	}
	public void setBuyerUsername(String buyerUsername) {
		this.buyerUsername = buyerUsername;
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
	 * Groups are separated by lone spaces: the parties, then server and time, then item, count,
	 * amount and id. The getter order in the class differs from this log order; only this method
	 * defines the line layout.
	 */
	public String toLogString() {
		StringBuilder sb = new StringBuilder();
		
		sb.append("[卖方:").append(seller).append("]");
		sb.append(" [卖方用户:").append(sellerUsername).append("]");
		sb.append(" [买方:").append(buyer).append("]");
		sb.append(" [买方用户:").append(buyerUsername).append("]");
		sb.append(" ");
		sb.append("[服务器:").append(server).append("]");
		sb.append(" [发生时间:").append(DateUtil.formatDate(new Date(uptime),"yyyyMMdd_HH:mm:ss")).append("]");
		sb.append(" ");
		sb.append("[物品名:").append(articleEntityName).append("]");
		sb.append(" [物品数量:").append(articleEntityCount).append("]");
		sb.append(" [成交价:").append(coins).append("]");
		sb.append(" [拍卖id:").append(auctionid).append("]");
		
		return sb.toString();
	}
}
