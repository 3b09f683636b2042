/*
 * Plain serializable bean for one level-up event: user and character ids, the server, channel,
 * channel item, career, camp, sex and map as Long values, the level, and registration and level-up
 * times. Unlike the login and logout beans, its server, channel and map fields carry no id suffix,
 * though they hold Long values all the same.
 */
package com.brivavex.stat.model;

import java.io.Serializable;
import java.util.Date;

/**
 * One level-up of a player.
 */
public class PlayerLevelUp implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;
	private Long userid;
	private Long playerid;
	private Long server;
	private Long channel;
	private Long channelitem;
	private Long career;
	private Long polcamp;
	/**
	 * Sex is a Long here, while PlayerUpdateFlow keeps it as a byte.
	 */
	private Long sex;
	private Long map;
	/**
	 * Boxed, so the level is null if never set.
	 */
	private Long nowlevel;
	private Date regtime;
	/**
	 * The Date setters store the caller's object; no copy is made.
	 */
	private Date uptime;

	public PlayerLevelUp() {
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getUserid() {
		return userid;
	}

	public void setUserid(Long userid) {
		this.userid = userid;
	}

	public Long getPlayerid() {
		return playerid;
	}

	public void setPlayerid(Long playerid) {
		this.playerid = playerid;
	}

	public Long getServer() {
		return server;
	}

	public void setServer(Long server) {
		this.server = server;
	}

	public Long getChannel() {
		return channel;
	}

	public void setChannel(Long channel) {
		this.channel = channel;
	}

	public Long getChannelitem() {
		return channelitem;
	}

	public void setChannelitem(Long channelitem) {
		this.channelitem = channelitem;
	}

	public Long getCareer() {
		return career;
	}

	public void setCareer(Long career) {
		this.career = career;
	}

	public Long getPolcamp() {
		return polcamp;
	}

	public void setPolcamp(Long polcamp) {
		this.polcamp = polcamp;
	}

	public Long getSex() {
		return sex;
	}

	public void setSex(Long sex) {
		this.sex = sex;
	}

	public Long getMap() {
		return map;
	}

	public void setMap(Long map) {
		this.map = map;
	}

	public Long getNowlevel() {
		return nowlevel;
	}

	public void setNowlevel(Long nowlevel) {
		this.nowlevel = nowlevel;
	}

	public Date getRegtime() {
		return regtime;
	}

	public void setRegtime(Date regtime) {
		this.regtime = regtime;
	}

	public Date getUptime() {
		return uptime;
	}

	public void setUptime(Date uptime) {
		this.uptime = uptime;
	}
}
