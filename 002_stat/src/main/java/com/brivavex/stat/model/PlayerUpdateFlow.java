/*
 * Holds one character update record as strings plus a sex byte and a millisecond time, and turns
 * it into a bracketed log line. toLogString builds the text and printLog writes it at info level
 * through the class's shared log4j logger.
 */
package com.brivavex.stat.model;

import com.brivavex.tools.text.DateUtil;

import java.io.Serializable;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * Character update record: a rename, and the sex and career the character has afterwards.
 */
public class PlayerUpdateFlow implements Serializable{

	private static final long serialVersionUID = 4127356028193645731L;

	public static Logger logger = Logger.getLogger(PlayerUpdateFlow.class);
	
	/**
	 * The string fields start as "", so a record whose setters were never called logs empty values
	 * rather than the word null.
	 */
	private String username = "";    //用户名
	private String server = "";      //服务器
	private String oldname = "";     //原角色名
	private String newname = "";     //新角色名
	private String career = "";      //职业
	private byte sex; //性别，男是0，女是1
	/**
	 * Milliseconds since the epoch, as passed to new Date(time); the default 0 yields the epoch
	 * start.
	 */
	private long time;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getServer() {
		return server;
	}

	public void setServer(String server) {
		this.server = server;
	}

	public String getOldname() {
		return oldname;
	}

	public void setOldname(String oldname) {
		this.oldname = oldname;
	}

	public String getNewname() {
		return newname;
	}

	public void setNewname(String newname) {
		this.newname = newname;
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

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public void printLog(){
		logger.info(this.toLogString());
	}
	
	public String toLogString(){
		// Only sex 1 prints as 女; 0 and any other value print as 男. The time is rendered with an
		// eight-digit date, an underscore, then hours, minutes and seconds.
		return "[用户名:"+username+"] [服务器:"+server+"] [原角色名:"+oldname+"] [新角色名:"+newname+"] "+
		"[职业:"+career+"] [性别:"+(sex==1?"女":"男")+"] [时间:"+DateUtil.formatDate(new Date(time), "yyyyMMdd_HH:mm:ss")+"]";
	}
}
