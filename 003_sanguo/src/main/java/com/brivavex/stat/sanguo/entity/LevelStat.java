/*
 * Plain bean for one player's row at one level; the tests store it so that player and level
 * together pick the row, and a second save for the same pair replaces its figures.
 */
package com.brivavex.stat.sanguo.entity;

/**
 * One player's figures at one level: logins, online time, spending and payments.
 */
public class LevelStat {

	private Long id;
	private Long playerId;
	/**
	 * With playerId, the key of the stored row.
	 */
	private Integer level;
	private Long loginTimes;
	/**
	 * An Integer here while DayStat keeps online time as a Long; a report without a time leaves it
	 * null.
	 */
	private Integer onlineTime;
	private Float consumptionDigital;
	private Float payDigital;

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

	public Integer getLevel() {
		return level;
	}
	public void setLevel(Integer level) {
		this.level = level;
	}

	public Long getLoginTimes() {
		return loginTimes;
	}
	public void setLoginTimes(Long loginTimes) {
		this.loginTimes = loginTimes;
	}

	public Integer getOnlineTime() {
		return onlineTime;
	}
	public void setOnlineTime(Integer onlineTime) {
		this.onlineTime = onlineTime;
	}

	public Float getConsumptionDigital() {
		return consumptionDigital;
	}
	public void setConsumptionDigital(Float consumptionDigital) {
		this.consumptionDigital = consumptionDigital;
	}

	public Float getPayDigital() {
		return payDigital;
	}
	public void setPayDigital(Float payDigital) {
		this.payDigital = payDigital;
	}

}
