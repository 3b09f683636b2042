/*
 * Holds one hourly peak-online record as a mutable bean: game id, server, map, hour of day, the
 * report instant and the highest online count. OnlinePlayerNumService fills server, date, hour and
 * peak before handing it to its manager.
 */
package com.brivavex.stat.sanguo.entity;

import java.util.Date;

public class HourStat {

	private Long id;
	private Long gameId;
	private String sever;
	private String map;
	/**
	 * Hour of day, 0 to 23, taken from Calendar.HOUR_OF_DAY.
	 */
	private Integer hourNum;
	private Date date;
	private Integer MaxOnline;

	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}

	public Long getGameId() {
		return gameId;
	}
	public void setGameId(Long gameId) {
		this.gameId = gameId;
	}

	public String getSever() {
		return sever;
	}
	public void setSever(String sever) {
		this.sever = sever;
	}

	public String getMap() {
		return map;
	}
	public void setMap(String map) {
		this.map = map;
	}

	public Integer getHourNum() {
		return hourNum;
	}
	public void setHourNum(Integer hourNum) {
		this.hourNum = hourNum;
	}

	public Date getDate() {
		return date;
	}
	public void setDate(Date date) {
		this.date = date;
	}

	public Integer getMaxOnline() {
		return MaxOnline;
	}
	public void setMaxOnline(Integer maxOnline) {
		MaxOnline = maxOnline;
	}

}
