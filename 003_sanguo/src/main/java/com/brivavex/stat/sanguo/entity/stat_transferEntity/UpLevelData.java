/*
 * Holds a level-up record: player name and server, the level reached, a report time and the online
 * time recorded for that level, as plain fields with no checks.
 */
package com.brivavex.stat.sanguo.entity.stat_transferEntity;

/**
 * 用户等级升级时时长
 */
public class UpLevelData{

	private String playerName;
	private Integer currentLevel;
	private Long date;
	/**
	 * Integer rather than Long like the online times in the other transfer types, so it holds at
	 * most the int range.
	 */
	private Integer thisLevelOnlineTime;
	private String server;
	public String getPlayerName() {
		return playerName;
	}
	public void setPlayerName(String playerName) {
		this.playerName = playerName;
	}
	public Long getDate() {
		return date;
	}
	public void setDate(Long date) {
		this.date = date;
	}
	public Integer getCurrentLevel() {
		return currentLevel;
	}
	public void setCurrentLevel(Integer currentLevel) {
		this.currentLevel = currentLevel;
	}
	public Integer getThisLevelOnlineTime() {
		return thisLevelOnlineTime;
	}
	public void setThisLevelOnlineTime(Integer thisLevelOnlineTime) {
		this.thisLevelOnlineTime = thisLevelOnlineTime;
	}
	public String getServer() {
		return server;
	}
	public void setServer(String server) {
		this.server = server;
	}

}
