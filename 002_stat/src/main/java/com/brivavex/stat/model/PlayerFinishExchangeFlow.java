/*
 * Holds one completed trade record for a character, including the order's type, price, quantity
 * and order number, and renders it as a single bracketed log line. Callers fill it through the
 * setters, then printLog sends the text from toLogString to the class-wide log4j logger at info
 * level. Its character and channel part matches the other flow records in this package, and the
 * trade fields are appended at the end.
 */
package com.brivavex.stat.model;

import com.brivavex.tools.text.DateUtil;

import java.io.Serializable;
import java.util.Date;

import org.apache.log4j.Logger;

public class PlayerFinishExchangeFlow implements Serializable{

	/**
	 * 玩家成功交易流水
	 */
	private static final long serialVersionUID = 6815270405403798950L;

	/**
	 * Shared by all instances, so every trade record is written under this class's log4j category.
	 */
	public static Logger logger = Logger.getLogger(PlayerFinishExchangeFlow.class);
	
	private String playername = "";  //角色名称
	private String username = "";    //用户名
	private int nowlevel; //当前等级，角色当前的等级
	private String server = ""; //服务器
	private String career = ""; //职业
	/**
	 * Only 1 maps to 女 in toLogString. Every other value, including the default 0, prints 男.
	 */
	private byte sex; //性别，男是0，女是1
	private String polcamp = "";  //阵营
	private String map = "";

	private String channel = "";
	private String channelitem = "";
	private String channelname = "";
	private String channelitemname = "";
	
	/**
	 * Epoch milliseconds. A value of 0 is formatted as the epoch instant.
	 */
	private long regtime;	//角色创建时间
	
	/**
	 * Epoch milliseconds of the trade, printed after the registration time using the same
	 * yyyyMMdd_HH:mm:ss pattern.
	 */
	private long uptime; //发生时间
	
	/**
	 * No initializer, so an unset type prints as "null" in the log line.
	 */
	private String etype; //单子类型
	/**
	 * price and amount are stored and printed separately. Nothing here multiplies them, so a line
	 * with price 50 and amount 3 shows both numbers, not 150.
	 */
	private long price;   //价格
	private int amount;  //数量
	/**
	 * A primitive long, so an order that was never set logs as 0 rather than being left out.
	 */
	private long orderid; //订单号
	
	public PlayerFinishExchangeFlow() {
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

	public String getEtype() {
		return etype;
	}

	public void setEtype(String etype) {
		this.etype = etype;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public long getPrice() {
		return price;
	}
	
	public void setPrice(long price) {
		this.price = price;
	}

	public long getOrderid() {
		return orderid;
	}

	public void setOrderid(long orderid) {
		this.orderid = orderid;
	}
	
	public void printLog(){
		logger.info(this.toLogString());
	}
	
	/**
	 * Trade fields follow the shared character and channel block in the order type, price, order
	 * number, quantity. This differs from the declaration order, where amount comes before
	 * orderid.
	 */
	public String toLogString(){

		return "[玩家名:"+playername+"] [用户名:"+username+"] [服务器:"+server+"] [级别:"+nowlevel+"]"+
		"[职业:"+career+"] [性别:"+(sex==1?"女":"男")+"] [阵营:"+polcamp+"] [地图:"+map+"] [渠道:"+channel+"/"+channelname+"] "+
        "[子渠道:"+channelitem+"/"+channelitemname+"] [账号注册时间:"+DateUtil.formatDate(new Date(regtime), "yyyyMMdd_HH:mm:ss")+"] "+
        "[发生时间:"+DateUtil.formatDate(new Date(uptime), "yyyyMMdd_HH:mm:ss")+"] " +
        "[单子类型:"+etype+"] [价格:"+price+"] [订单:"+orderid+"] [数量:"+amount+"]";
	}
}
