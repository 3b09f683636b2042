/*
 * Plain serializable bean for one login event, holding user, character and server ids, the channel
 * and channel item, career, camp, sex and level as Long values, and the login time. Each field is
 * null until its setter is called, and the setters accept any value.
 */
package com.brivavex.stat.model;

import java.io.Serializable;
import java.util.Date;

/**
 * One login of a player.
 */
public class PlayerLogin implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;
	private Long userid;
	private Long playerid;
	private Long serverid;
	private Long channelid;
	private Long channelitemid;
	private Long careerid;
	/**
	 * Named polcamp here but polcampid in PlayerLogout, so code copying between the two must map
	 * the names by hand.
	 */
	private Long polcamp;
	private Long sex;
	private Long playerlevel;
	/**
	 * The setter keeps the given Date object rather than copying it.
	 */
	private Date logintime;

	public PlayerLogin() {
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

	public Long getPlayerlevel() {
		return playerlevel;
	}

	public void setPlayerlevel(Long playerlevel) {
		this.playerlevel = playerlevel;
	}

	public Date getLogintime() {
		return logintime;
	}

	public void setLogintime(Date logintime) {
		this.logintime = logintime;
	}
}
