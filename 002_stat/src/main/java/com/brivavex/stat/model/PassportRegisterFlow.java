/*
 * Holds one registration record: user name, quick-registration and whitelist flags, handset,
 * phone, region and channel details, and a timestamp. Callers fill it through setters, then call
 * printLog, which logs toLogString at INFO through a logger shared by every instance. Its fields
 * and log layout match JarUpdateFlow's, minus the version pair and plus the user name and
 * quick-registration flag.
 */
package com.brivavex.stat.model;

import com.brivavex.tools.text.DateUtil;

import java.io.Serializable;
import java.util.Date;

import org.apache.log4j.Logger;

public class PassportRegisterFlow implements Serializable {

	/**
	 * Pins the serialization stream version; the static logger stays out of serialized state.
	 */
	private static final long serialVersionUID = -5404404080536059741L;

	public static Logger logger = Logger.getLogger(PassportRegisterFlow.class);
	
	/**
	 * String fields default to empty text, so an unset value prints as an empty bracket pair,
	 * while a null passed to a setter prints as null.
	 */
	private String jarid = "";
	
	/**用户ID*/
	private String username = "";
	
	/**是否快速注册*/
	private boolean quickreg;
	
	/**是否白名单*/
	private boolean whiteuser;
	
	/**手机型号*/
	private String mobiletype = "";
	
	/**
	 * Logged under a separate label right after mobiletype.
	 */
	private String jarmobiletype = "";
	
	/**手机号码*/
	private String phone = "";
	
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
	
	/**
	 * Epoch milliseconds for new Date(long); left unset it is zero, the epoch.
	 */
	private long time;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public boolean isQuickreg() {
		return quickreg;
	}

	public void setQuickreg(boolean quickreg) {
		this.quickreg = quickreg;
	}

	public boolean isWhiteuser() {
		return whiteuser;
	}

	public void setWhiteuser(boolean whiteuser) {
		this.whiteuser = whiteuser;
	}

	public String getMobiletype() {
		return mobiletype;
	}

	public void setMobiletype(String mobiletype) {
		this.mobiletype = mobiletype;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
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

	public String getJarid() {
		return jarid;
	}

	public void setJarid(String jarid) {
		this.jarid = jarid;
	}

	public String getJarmobiletype() {
		return jarmobiletype;
	}

	public void setJarmobiletype(String jarmobiletype) {
		this.jarmobiletype = jarmobiletype;
	}

	public void printLog(){
		logger.info(toLogString());
	}

	/**
	 * jarid leads, then the user name and both flags as true or false; channel key and name print
	 * before the sub-channel key and name.
	 */
	public String toLogString() {
		return new StringBuilder().append("[jarid:").append(jarid)
			.append("] [用户名:").append(username)
			.append("] [是否快速注册:").append(quickreg)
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
			.append("] [时间:").append(DateUtil.formatDate(new Date(time),
					"yyyyMMdd_HH:mm:ss")).append("]").toString();
	}

}
