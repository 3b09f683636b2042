/*
 * Holds one record pairing an old and a new version with the user's whitelist flag, phone,
 * handset, region and channel details, and a timestamp. Callers fill it through setters and then
 * call printLog, which logs the line built by toLogString at INFO through a logger shared by every
 * instance. Nothing checks that fields were set, so an unset time is zero and passes new Date(0),
 * the epoch.
 */
package com.brivavex.stat.model;

import com.brivavex.tools.text.DateUtil;

import java.io.Serializable;
import java.util.Date;

import org.apache.log4j.Logger;

public class JarUpdateFlow implements Serializable {

	/**
	 * Pins the serialization stream version; the static logger is not part of serialized state.
	 */
	private static final long serialVersionUID = 6865450125133075186L;

	/**
	 * Public, static and non-final, so replacing it reroutes logging for every instance at once.
	 */
	public static Logger logger = Logger.getLogger(JarUpdateFlow.class);
	
	/**
	 * String fields start as empty text, so an unset value prints as an empty bracket pair;
	 * passing null to a setter makes StringBuilder print the word null instead.
	 */
	private String jarid = "";
	
	/**是否白名单*/
	private boolean whiteuser;
	
	/**手机号码*/
	private String phone = "";
	
	/**手机型号*/
	private String mobiletype = "";
	
	private String jarmobiletype = "";
	
	/**省份*/
	private String province = "";
	
	/**城市*/
	private String city = "";
	
	/**渠道key*/
	private String channel = "";
	
	/**渠道ITEM KEY*/
	private String channelitem = "";
	
	/**渠道名*/
	private String channelname = "";
	
	/**子渠道名*/
	private String channelitemname = "";
	
	/**老版本*/
	private String oldversion = "";
	
	private String newversion = "";
	
	/**
	 * Epoch milliseconds, since toLogString hands it to new Date(long).
	 */
	private long time;
	

	public String getJarid() {
		return jarid;
	}

	public void setJarid(String jarid) {
		this.jarid = jarid;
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

	public String getJarmobiletype() {
		return jarmobiletype;
	}

	public void setJarmobiletype(String jarmobiletype) {
		this.jarmobiletype = jarmobiletype;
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


	public String getOldversion() {
		return oldversion;
	}

	public void setOldversion(String oldversion) {
		this.oldversion = oldversion;
	}

	public String getNewversion() {
		return newversion;
	}

	public void setNewversion(String newversion) {
		this.newversion = newversion;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}
	
	/**
	 * The full string is built before info is called, even when INFO is disabled for this logger.
	 */
	public void printLog(){
		logger.info(toLogString());
	}

	/**
	 * Channel key and name print before the sub-channel key and name, e.g. channel c1 named n1
	 * gives [渠道Key:c1] [渠道名:n1]; booleans print as true or false.
	 */
	public String toLogString() {
		return new StringBuilder().append("[jarid:").append(jarid)
			.append("] [是否白名单:").append(whiteuser)
			.append("] [手机号码:").append(phone)
			.append("] [手机型号:").append(mobiletype).append("] ")
			.append("[适配机型:").append(jarmobiletype)
			.append("] [省份:").append(province)
			.append("] [城市:").append(city)
			.append("] [渠道Key:").append(channel)
			.append("] [渠道名:").append(channelname).append("] ")
			.append("[子渠道Key:").append(channelitem)
			.append("] [子渠道名:").append(channelitemname)
			.append("] [老版本:").append(oldversion)
			.append("] [新版本:").append(newversion)
			.append("] [时间:").append(DateUtil.formatDate(new Date(time),
					"yyyyMMdd_HH:mm:ss")).append("]").toString();
	}

}
