/*
 * Plain serializable bean for one logout event. It carries the same user, character, server,
 * channel, career, camp, sex and level fields as PlayerLogin, plus a map id, the login and logout
 * times and an online duration. The duration is stored on its own: nothing in this class derives
 * it from the two times, so the caller must keep all three consistent.
 */
package com.brivavex.stat.model;

import java.io.Serializable;
import java.util.Date;

/**
 * One logout of a player, with the time it was online.
 */
public class PlayerLogout implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;
	private Long userid;
	private Long playerid;
	private Long serverid;
	private Long channelid;
	private Long channelitemid;
	private Long careerid;
	private Long polcampid;
	private Long sex;
	private Long playerlevel;
	/**
	 * Present here but absent from PlayerLogin.
	 */
	private Long mapid;
	private Date logintime;
	/**
	 * Holds the logout time; the field and its accessors are spelled loginouttime.
	 */
	private Date loginouttime;
	/**
	 * Its unit is not fixed by this class; the value is stored as the caller computed it, and
	 * stays null if never set.
	 */
	private Long onlinetime;

	public PlayerLogout() {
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

	public Long getServerid() {
		return serverid;
	}

	public void setServerid(Long serverid) {
		this.serverid = serverid;
	}

	public Long getChannelid() {
		return channelid;
	}

	public void setChannelid(Long channelid) {
		this.channelid = channelid;
	}

	public Long getChannelitemid() {
		return channelitemid;
	}

	public void setChannelitemid(Long channelitemid) {
		this.channelitemid = channelitemid;
	}

	public Long getCareerid() {
		return careerid;
	}

	public void setCareerid(Long careerid) {
		this.careerid = careerid;
	}

	public Long getPolcampid() {
		return polcampid;
	}

	public void setPolcampid(Long polcampid) {
		this.polcampid = polcampid;
	}

	public Long getSex() {
		return sex;
	}

	public void setSex(Long sex) {
		this.sex = sex;
	}

	public Long getPlayerlevel() {
		return playerlevel;
	}

	public void setPlayerlevel(Long playerlevel) {
		this.playerlevel = playerlevel;
	}

	public Long getMapid() {
		return mapid;
	}

	public void setMapid(Long mapid) {
		this.mapid = mapid;
	}

	public Date getLogintime() {
		return logintime;
	}

	public void setLogintime(Date logintime) {
		this.logintime = logintime;
	}

	public Date getLoginouttime() {
		return loginouttime;
	}

	public void setLoginouttime(Date loginouttime) {
		this.loginouttime = loginouttime;
	}

	public Long getOnlinetime() {
		return onlinetime;
	}

	public void setOnlinetime(Long onlinetime) {
		this.onlinetime = onlinetime;
	}
}
