/*
 * Holds one record of a character reaching a level, and renders it as a single bracketed log line.
 * Callers set the fields through the setters, then printLog sends the text from toLogString to the
 * class-wide log4j logger at info level. Its fields and layout match the other flow records in
 * this package, with the level-up time last.
 */
package com.brivavex.stat.model;

import com.brivavex.tools.text.DateUtil;

import java.io.Serializable;
import java.util.Date;

import org.apache.log4j.Logger;

public class PlayerLevelUpFlow implements Serializable{

	/**
	 * 角色从1级升级之某级的流水数据
	 */
	private static final long serialVersionUID = -6492285312037701581L;

	/**
	 * Static and shared, so every level-up record logs under this class's category.
	 */
	public static Logger logger = Logger.getLogger(PlayerLevelUpFlow.class);
	
	private String playername = "";  //角色名称
	private String username = "";    //用户名
	/**
	 * The level reached. toLogString prints it under 级别 with no space before the following career
	 * bracket.
	 */
	private int nowlevel; //当前等级，角色当前的等级
	private String server = ""; //服务器
	private String career = ""; //职业
	/**
	 * toLogString maps only 1 to 女. The default 0 and any other byte value print 男.
	 */
	private byte sex; //性别，男是0，女是1
	private String polcamp = "";  //阵营
	private String map = "";

	private String channel = "";
	private String channelitem = "";
	private String channelname = "";
	private String channelitemname = "";
	
	/**
	 * Epoch milliseconds of the level-up, formatted with yyyyMMdd_HH:mm:ss under 升级时间.
	 */
	private long time;
	
	/**
	 * Epoch milliseconds as well. Since it is a primitive, an unset value is 0, which toLogString
	 * turns into new Date(0).
	 */
	private long regtime;   //角色创建时间
	
	public PlayerLevelUpFlow() {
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
	
	/**
	 * Calls toLogString on each invocation, so fields changed between calls are reflected in the
	 * next log line.
	 */
	public void printLog(){
		logger.info(this.toLogString());
	}
	
	/**
	 * String fields default to "", so missing text shows as empty brackets, for example [阵营:]. A
	 * channel without a name prints as [渠道:c1/].
	 */
	public String toLogString(){

		return "[玩家名:"+playername+"] [用户名:"+username+"] [服务器:"+server+"] [级别:"+nowlevel+"]"+
		"[职业:"+career+"] [性别:"+(sex==1?"女":"男")+"] [阵营:"+polcamp+"] [地图:"+map+"] [渠道:"+channel+"/"+channelname+"] "+
        "[子渠道:"+channelitem+"/"+channelitemname+"] [账号注册时间:"+DateUtil.formatDate(new Date(regtime), "yyyyMMdd_HH:mm:ss")+"] [升级时间:"+DateUtil.formatDate(new Date(time), "yyyyMMdd_HH:mm:ss")+"]";
								
	}
}
