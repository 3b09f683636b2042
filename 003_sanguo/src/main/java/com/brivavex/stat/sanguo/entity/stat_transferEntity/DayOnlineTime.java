/*
 * Carries one player's online time for one day on one server, decoded from queued JSON by
 * DayOnlineTimeService, which adds it to that player's daily stat.
 */
package com.brivavex.stat.sanguo.entity.stat_transferEntity;

/**
 * 每日每个玩家的在线时长接口
 */
public class DayOnlineTime {

	private String playerName;
	private Long thisDayOnLineTime;
	/**
	 * Epoch milliseconds, turned into a Date to find the day's stat.
	 */
	private Long date;
	private String server;
	public String getPlayerName() {
		return playerName;
	}
	public void setPlayerName(String playerName) {
		this.playerName = playerName;
	}
	public Long getThisDayOnLineTime() {
		return thisDayOnLineTime;
	}
	public void setThisDayOnLineTime(Long thisDayOnLineTime) {
		this.thisDayOnLineTime = thisDayOnLineTime;
	}
	public Long getDate() {
		return date;
	}
	public void setDate(Long date) {
		this.date = date;
	}
	public String getServer() {
		return server;
	}
	public void setServer(String server) {
		this.server = server;
	}

}
