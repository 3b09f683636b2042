/*
 * Plain bean for one player's day row: every field is a nullable wrapper, and the day-stat manager
 * in the tests matches rows on player and calendar day.
 */
package com.brivavex.stat.sanguo.entity;

import java.util.Date;

/**
 * One player's figures for one calendar day: logins, online time and spending.
 */
public class DayStat {

	/**
	 * The tests show addOrUpdateDayStat writing the stored row's id back here, so a second save on
	 * the same day gets the first save's id.
	 */
	private Long id;
	private Long playerId;
	/**
	 * Any time within the day; the lookup in the tests finds the row from 00:00:01 up to 23:59:59.
	 */
	private Date date;
	private Long loginTimes;
	private Long onlineTime;
	private Float consumptionDigital;

	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}

	public Long getPlayerId() {
		return playerId;
	}
	public void setPlayerId(Long playerId) {
		this.playerId = playerId;
	}

	public Date getDate() {
		return date;
	}
	public void setDate(Date date) {
		this.date = date;
	}

	public Long getLoginTimes() {
		return loginTimes;
	}
	public void setLoginTimes(Long loginTimes) {
		this.loginTimes = loginTimes;
	}

	public Long getOnlineTime() {
		return onlineTime;
	}
	public void setOnlineTime(Long onlineTime) {
		this.onlineTime = onlineTime;
	}

	public Float getConsumptionDigital() {
		return consumptionDigital;
	}
	public void setConsumptionDigital(Float consumptionDigital) {
		this.consumptionDigital = consumptionDigital;
	}

}
