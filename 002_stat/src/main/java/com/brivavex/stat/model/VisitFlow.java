/*
 * Records one visit: client ip, a whitelist flag, phone, handset model, province and city, and
 * channel and sub-channel codes with their display names, plus a millisecond timestamp. Callers
 * fill the fields through setters and then call printLog. printLog writes the whole record as one
 * log4j info line built by toLogString.
 */
package com.brivavex.stat.model;

import com.brivavex.tools.text.DateUtil;

import java.io.Serializable;
import java.util.Date;

import org.apache.log4j.Logger;

public class VisitFlow implements Serializable{
	
	/**
	 * The logger is public and static, so every instance writes to the same logger named after
	 * this class.
	 */
	public static Logger logger = Logger.getLogger(VisitFlow.class);
	
	/**
	 * The strings start as "", so a field whose setter is never called prints as empty brackets. A
	 * setter given null makes the text "null" appear instead.
	 */
	private String ip = "";
	private boolean whiteuser;
	private String phone = "";
	private String mobiletype = "";
	private String province = "";
	private String city = ""; 
	private String channel = "";
	private String channelitem = "";
	private String channelname = "";
	private String channelitemname = "";
	/**
	 * time is read as milliseconds since the epoch through new Date(time). Left at 0, it prints
	 * the epoch instant.
	 */
	private long time;
	
	public String getIp() {
		return ip;
	}
	
	public void setIp(String ip) {
		this.ip = ip;
	}
	
	public boolean isWhiteuser() {
		return whiteuser;
	}
	
	public void setWhiteuser(boolean whiteuser) {
		this.whiteuser = whiteuser;
	}
	
	public String getPhone() {
		return phone;
	}
	
	public void setPhone(String phone) {
		this.phone = phone;
	}
	
	public String getMobiletype() {
		return mobiletype;
	}
	
	public void setMobiletype(String mobiletype) {
		this.mobiletype = mobiletype;
	}
	
	public String getProvince() {
		return province;
	}
	
	public void setProvince(String province) {
		this.province = province;
	}
	
	public String getCity() {
		return city;
	}
	
	public void setCity(String city) {
		this.city = city;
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

	public long getTime() {
		return time;
	}
	
	public void setTime(long time) {
		this.time = time;
	}
	
	public void printLog() {
		logger.info(this.toLogString());
	}
	
	public String toLogString() {
		// Each code is joined to its name with "/": channel "a1" with name "Shop" gives
		// "[渠道:a1/Shop]".
		return "[ip:"+ip+"] [是否白名单:"+whiteuser+"] [手机号码:" + 
			phone + "] [手机型号:" +mobiletype + "] " + "[省份:"+province + "] [城市:" + city + 
			"] [渠道:" + channel + "/" + channelname + "] " +
			"[子渠道:" + channelitem + "/" + channelitemname + 
			"] [时间:" + DateUtil.formatDate(new Date(time),"yyyyMMdd_HH:mm:ss") + "]";
	}

}
