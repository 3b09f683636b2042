/*
 * Holds one in-game currency spending record for a character and renders it as a single bracketed
 * log line. Callers fill the fields through the setters and then call printLog, which passes the
 * text from toLogString to the class-wide log4j logger. The character, channel and
 * registration-time fields have the same shape as in the other flow records of this package, so
 * their log lines share most of their layout.
 */
package com.brivavex.stat.model;

import com.brivavex.tools.text.DateUtil;

import java.io.Serializable;
import java.util.Date;

import org.apache.log4j.Logger;

public class PlayerExpenseFlow implements Serializable{

	/**
	 * The fixed version id keeps previously serialized instances readable after a recompile,
	 * provided field changes stay compatible with Java serialization.
	 */
	private static final long serialVersionUID = -6899065021604173015L;

	/**
	 * One logger is shared by every instance, so all expense records go to the same log4j
	 * category.
	 */
	public static Logger logger = Logger.getLogger(PlayerExpenseFlow.class);
	
	private String playername = "";  //角色名称
	private String username = "";    //用户名
	private int nowlevel; //当前等级，角色当前的等级
	private String server = ""; //服务器
	private String career = ""; //职业
	/**
	 * toLogString prints 女 only for 1. The default 0, and any other value such as 2, prints 男.
	 */
	private byte sex; //性别，男是0，女是1
	private String polcamp = "";  //阵营
	private String map = "";
	/**
	 * Unlike the string fields above, this field has no initializer. An unset reason appears as
	 * "null" in the log text through string concatenation, and the same holds for currencyType.
	 */
	private String expenseReason; //消费原因
	
	private String currencyType; //游戏内货币的种类
	private long expenseAmount; //消费数额
	
	private String channel = "";
	private String channelitem = "";
	private String channelname = "";
	private String channelitemname = "";
	
	/**
	 * Epoch milliseconds of the spend. toLogString wraps it in new Date and prints it under the
	 * 升级时间 label.
	 */
	private long time;
	
	/**
	 * Also epoch milliseconds. Left at 0, it becomes new Date(0), the epoch instant, rather than
	 * an empty field.
	 */
	private long regtime;   //角色创建时间
	
	/**
	 * Only stored and read through its accessors. toLogString does not include it, so it never
	 * reaches the log line.
	 */
	private boolean firstexpenseyuanbao;  //是否是第一次消费元宝
	
	public PlayerExpenseFlow() {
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

	public String getExpenseReason() {
		return expenseReason;
	}

	public void setExpenseReason(String expenseReason) {
		this.expenseReason = expenseReason;
	}

	public String getCurrencyType() {
		return currencyType;
	}

	public void setCurrencyType(String currencyType) {
		this.currencyType = currencyType;
	}

	public long getExpenseAmount() {
		return expenseAmount;
	}

	public void setExpenseAmount(long expenseAmount) {
		this.expenseAmount = expenseAmount;
	}

	public boolean isFirstexpenseyuanbao() {
		return firstexpenseyuanbao;
	}

	public void setFirstexpenseyuanbao(boolean firstexpenseyuanbao) {
		this.firstexpenseyuanbao = firstexpenseyuanbao;
	}
	
	/**
	 * Logs at info level, so a log4j setup that filters out info for this class drops the record
	 * entirely.
	 */
	public void printLog(){
		logger.info(this.toLogString());
	}
	
	/**
	 * Fields come out in a fixed order, and channel and sub-channel are printed as id/name pairs.
	 * For example, channel "c1" with an empty name gives [渠道:c1/]. No space separates the level
	 * bracket from the career bracket.
	 */
	public String toLogString(){

		return "[玩家名:"+playername+"] [用户名:"+username+"] [服务器:"+server+"] [级别:"+nowlevel+"]"+
		"[职业:"+career+"] [性别:"+(sex==1?"女":"男")+"] [阵营:"+polcamp+"] [地图:"+map+"] [消费原因:"+expenseReason+"] [货币类型:"+currencyType+"] [额度:"+expenseAmount+"] [渠道:"+channel+"/"+channelname+"] "+
        "[子渠道:"+channelitem+"/"+channelitemname+"] [账号注册时间:"+DateUtil.formatDate(new Date(regtime), "yyyyMMdd_HH:mm:ss")+"] [升级时间:"+DateUtil.formatDate(new Date(time), "yyyyMMdd_HH:mm:ss")+"]";
								
	}
}
