/*
 * Bean that a login report's JSON decodes into, keyed by playerName and server like the character
 * it refers to.
 */
package com.brivavex.stat.sanguo.entity.stat_transferEntity;

/**
 * 玩家登录的数据接口
 */
public class PlayerLoginData {

	private String playerName;
	private String server;
	/**
	 * An int, so a report that leaves it out decodes as 0.
	 */
	private int level;
	/**
	 * Epoch milliseconds, or null when the report has none.
	 */
	private Long date;

	public String getPlayerName() {
		return playerName;
	}
	public void setPlayerName(String playerName) {
		this.playerName = playerName;
	}

	public String getServer() {
		return server;
	}
	public void setServer(String server) {
		this.server = server;
	}

	public int getLevel() {
		return level;
	}
	public void setLevel(int level) {
		this.level = level;
	}

	public Long getDate() {
		return date;
	}
	public void setDate(Long date) {
		this.date = date;
	}

}
