/*
 * Holds a player's name and server, an accumulated online time and a report time as plain fields
 * with getters and setters and no checks.
 */
package com.brivavex.stat.sanguo.entity.stat_transferEntity;

/**
 *  用户自创建以来当前累计在线时长
 */
public class PlayerOnlineTime {
	private String playerName;
	private Long onLineTime;
	private String server;
	private Long date;
	
	public String getPlayerName() {
		return playerName;
	}
	public void setPlayerName(String playerName) {
		this.playerName = playerName;
	}
	public Long getOnLineTime() {
		return onLineTime;
	}
	public void setOnLineTime(Long onLineTime) {
		this.onLineTime = onLineTime;
	}
	public String getServer() {
		return server;
	}
	public void setServer(String server) {
		this.server = server;
	}
	public Long getDate() {
		return date;
	}
	public void setDate(Long date) {
		this.date = date;
	}
}
