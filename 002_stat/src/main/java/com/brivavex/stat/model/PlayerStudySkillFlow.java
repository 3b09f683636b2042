/*
 * Holds one change to a player's skill points and formats it as a bracketed log line. Callers fill
 * the fields through the setters, then printLog writes the text from toLogString to the class-wide
 * log4j logger at info level. The record carries the skill's id and name, with origpoint and
 * nowpoint logged as the original and current points. It also carries the same player, server and
 * channel profile as the other flow records.
 */
package com.brivavex.stat.model;

import com.brivavex.tools.text.DateUtil;

import java.io.Serializable;
import java.util.Date;

import org.apache.log4j.Logger;

public class PlayerStudySkillFlow implements Serializable{
	
	private static final long serialVersionUID = 7766330848379168952L;
	
	/**
	 * Public and static, so every instance logs through one logger named after this class.
	 */
	public static Logger logger = Logger.getLogger(PlayerStudySkillFlow.class);
	
	private String playername="";
	private String username="";
	private int nowlevel;
	private String server="";
	private String career="";
	private byte sex;
	private String polcamp = "";
	private String map = "";
	private String channel = "";
	private String channelitem = "";
	private String channelname = "";
	private String channelitemname = "";
	/**
	 * regtime and uptime are epoch milliseconds. Each is wrapped in java.util.Date and formatted
	 * as yyyyMMdd_HH:mm:ss when logged.
	 */
	private long regtime;
	private long uptime;
	private int skillid;
	/**
	 * skillname has no default and prints as null if never set, while skillid and the two point
	 * counts default to 0.
	 */
	private String skillname;
	/**
	 * Both point values are printed as given, and no difference between them is computed, so a
	 * change from 3 to 5 logs as [原来点数:3] [现在点数:5].
	 */
	private int origpoint;
	private int nowpoint;

	
	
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
	public int getSkillid() {
		return skillid;
	}
	public void setSkillid(int skillid) {
		this.skillid = skillid;
	}
	public String getSkillname() {
		return skillname;
	}
	public void setSkillname(String skillname) {
		this.skillname = skillname;
	}
	public int getOrigpoint() {
		return origpoint;
	}
	public void setOrigpoint(int origpoint) {
		this.origpoint = origpoint;
	}
	public int getNowpoint() {
		return nowpoint;
	}
	public void setNowpoint(int nowpoint) {
		this.nowpoint = nowpoint;
	}
	
	
	public void printLog(){
		logger.info(toLogString());
	}
	public String toLogString() {

		
		// sex 1 prints 女, and any other value, the default 0 included, prints 男. Text fields
		// default to empty strings, so unset ones print as empty brackets such as [地图:].
		return "[玩家名:" + playername + "] [用户名:" + username + "] [服务器:"+server+"] [级别:" + nowlevel+"]"
		+ "[职业:"+career+"] [性别:"+(sex==1?"女":"男")+"] [阵营:"+polcamp+"] [地图:"+map+"] [渠道:"+channel+"/"+channelname+"] "
		+ "[子渠道:"+channelitem+"/"+channelitemname+"] [账号注册时间:"+ DateUtil.formatDate(new Date(regtime), "yyyyMMdd_HH:mm:ss") 
		+ "] " + "[发生时间:" + DateUtil.formatDate(new Date(uptime), "yyyyMMdd_HH:mm:ss") 
		+ "] " + "[技能id:" +  skillid + "] [技能:" + skillname + "] [原来点数:" + origpoint + "] [现在点数:" + nowpoint + "]";
		
		
	}
	

}
