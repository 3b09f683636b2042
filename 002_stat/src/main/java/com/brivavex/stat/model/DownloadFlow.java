/*
 * Records one client request and logs it as a single bracketed line via printLog. The record holds
 * the source ip, whitelist flag, phone number, handset model and matched model, province and city,
 * channel and sub-channel keys and names, and time. Fields are set through the setters;
 * toLogString only formats them.
 */
package com.brivavex.stat.model;

import com.brivavex.tools.text.DateUtil;

import java.io.Serializable;
import java.util.Date;

import org.apache.log4j.Logger;

public class DownloadFlow  implements Serializable {
	private static final long serialVersionUID = -5480604926552376693L;
	public static Logger logger = Logger.getLogger(DownloadFlow.class);
	
    /**
     * All strings start empty, so a segment reads null only after an explicit setter call with
     * null.
     */
    private String ip="";
    /**
     * Appended to the log as true or false.
     */
    private boolean whiteuser;
    private String phone="";
    private String mobiletype="";
    private String jarmobiletype="";
    private String province="";
    private String city="";
    private String channel="";
    private String channelitem="";
    private String channelname="";
    private String channelitemname="";
    /**
     * Epoch milliseconds. The default 0 formats as the epoch instant.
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
	
	
	/**
	 * Each segment ends with a trailing space except the final time segment. Log order differs
	 * from field order: the channel key is followed by its name, then the sub-channel key by its
	 * name, so the name fields sit between the keys in the line.
	 */
	public String toLogString(){
		StringBuilder sb = new  StringBuilder();
		sb.append("[ip:").append(ip).append("] ");
		sb.append("[是否白名单:").append(whiteuser).append("] ");
		sb.append("[手机号码:").append(phone).append("] ");
		sb.append("[手机型号:").append(mobiletype).append("] ");
		sb.append("[适配机型:").append(jarmobiletype).append("] ");
		sb.append("[省份:").append(province).append("] ");
		sb.append("[城市:").append(city).append("] ");
		sb.append("[渠道Key:").append(channel).append("] ");
		sb.append("[渠道名:").append(channelname).append("] ");
		sb.append("[子渠道Key:").append(channelitem).append("] ");
		sb.append("[子渠道名:").append(channelitemname).append("] ");
		sb.append("[时间:").append(DateUtil.formatDate(new Date(time),	"yyyyMMdd_HH:mm:ss")).append("]");
		return sb.toString();
	}
	
	/**
	 * Logs at INFO. Whether the line appears depends on the log4j configuration for this class's
	 * logger.
	 */
	public void printLog(){
		logger.info(toLogString());
	}
	

}
