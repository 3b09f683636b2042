/*
 * Holds one currency credit event for a player and renders it as a bracketed log line. Callers set
 * the fields, then printLog sends the text from toLogString to the class-wide log4j logger at info
 * level. Besides the event's own amount, the record carries savingrmb, the running totalSaving and
 * the succ flag, which prints as true or false.
 */
package com.brivavex.stat.model;

import com.brivavex.tools.text.DateUtil;

import java.io.Serializable;
import java.util.Date;

import org.apache.log4j.Logger;

public class PlayerSavingFlow implements Serializable{
	
	private static final long serialVersionUID = -87003131933555291L;
	
	/**
	 * Static and public, so all instances share one logger named after this class.
	 */
	public static Logger logger = Logger.getLogger(PlayerSavingFlow.class);
	
	private String playername="";			//玩家名
	private String username="";				//用户名
	private int nowlevel;					//当前级别
	private String server="";				//服务器
	private String career="";				//职业
	private byte sex;						//性别
	private String polcamp = "";			//阵营
	private String map = "";				//地图
	/**
	 * Unlike the profile strings above, savingReason and currencyType start as null, and string
	 * concatenation prints an unset one as the word null.
	 */
	private String savingReason;			//入账原因
	private String currencyType;			//货币类型
	/**
	 * savingAmount, savingrmb and totalSaving are printed as plain longs, with no unit conversion
	 * or formatting.
	 */
	private long savingAmount;				//额度
	private long savingrmb;					//人民币
	private String channel = "";			
	private String channelitem = "";
	private String channelname = "";
	private String channelitemname = "";
	/**
	 * time and regtime are epoch milliseconds. toLogString turns each into a java.util.Date and
	 * formats it with the pattern yyyyMMdd_HH:mm:ss.
	 */
	private long time;						//发生时间
	private boolean succ;					//是否成功
	private long totalSaving;				//玩家当前累计充值
	private long regtime;					//账号注册时间

	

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
	public long getRegtime() {
		return regtime;
	}
	public void setRegtime(long regtime) {
		this.regtime = regtime;
	}
	public String getSavingReason() {
		return savingReason;
	}
	public void setSavingReason(String savingReason) {
		this.savingReason = savingReason;
	}
	public String getCurrencyType() {
		return currencyType;
	}
	public void setCurrencyType(String currencyType) {
		this.currencyType = currencyType;
	}
	public long getSavingAmount() {
		return savingAmount;
	}
	public void setSavingAmount(long savingAmount) {
		this.savingAmount = savingAmount;
	}
	public long getSavingrmb() {
		return savingrmb;
	}
	public void setSavingrmb(long savingrmb) {
		this.savingrmb = savingrmb;
	}
	public boolean isSucc() {
		return succ;
	}
	public void setSucc(boolean succ) {
		this.succ = succ;
	}
	public long getTotalSaving() {
		return totalSaving;
	}
	public void setTotalSaving(long totalSaving) {
		this.totalSaving = totalSaving;
	}
	
	

	/**
	 * The whole line is built before logging, so nothing is written if building the text throws.
	 */
	public void printLog(){
		logger.info(toLogString());
	}
	public String toLogString() {

		// Fields appear in a fixed bracket order. sex 1 prints 女, and every other value, the
		// default 0 included, prints 男. Channel fields are shown as code/name pairs, so channel 10
		// with name X gives [渠道:10/X].
		return "[玩家名:" + playername + "] [用户名:" + username + "] [服务器:"+server+"] [级别:" + nowlevel+"]"
		+ "[职业:"+career+"] [性别:"+(sex==1?"女":"男")+"] [阵营:"+polcamp+"] [地图:"+map+"] "
		+ "[入账原因:"+ savingReason + "] " + "[货币类型:"+currencyType+"] [额度:"+savingAmount
		+ "] " + "[人名币:" + savingrmb + "] [累计充值:"+totalSaving+"] [渠道:"+channel+"/"+channelname+"] "
		+ "[子渠道:"+channelitem+"/"+channelitemname+"] [成功:"+succ+"] [账号注册时间:"+ DateUtil.formatDate(new Date(regtime), "yyyyMMdd_HH:mm:ss") 
		+ "] [时间:"+ DateUtil.formatDate(new Date(time), "yyyyMMdd_HH:mm:ss") +"]";
		
	}
	
}
