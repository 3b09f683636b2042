/*
 * Plain serializable bean for one sample of the online count, keyed by server id, map id, camp id
 * and time.
 */
package com.brivavex.stat.model;

import java.io.Serializable;
import java.util.Date;

/**
 * Online player count of one server, map and camp at a minute.
 */
public class OnlinePlayer implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;
	private Long serverid;
	private Long mapid;
	private Long polcampid;
	/**
	 * Boxed Long, so null means not set and differs from a count of 0; unboxing a null here throws
	 * NullPointerException.
	 */
	private Long onlinenum;
	/**
	 * The setter keeps the caller's Date object, not a copy.
	 */
	private Date stattime;

	public OnlinePlayer() {
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getServerid() {
		return serverid;
	}

	public void setServerid(Long serverid) {
		this.serverid = serverid;
	}

	public Long getMapid() {
		return mapid;
	}

	public void setMapid(Long mapid) {
		this.mapid = mapid;
	}

	public Long getPolcampid() {
		return polcampid;
	}

	public void setPolcampid(Long polcampid) {
		this.polcampid = polcampid;
	}

	public Long getOnlinenum() {
		return onlinenum;
	}

	public void setOnlinenum(Long onlinenum) {
		this.onlinenum = onlinenum;
	}

	public Date getStattime() {
		return stattime;
	}

	public void setStattime(Date stattime) {
		this.stattime = stattime;
	}
}
