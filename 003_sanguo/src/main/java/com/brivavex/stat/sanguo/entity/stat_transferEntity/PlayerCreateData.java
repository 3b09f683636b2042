/*
 * Bean that a character-creation report's JSON decodes into; its accessor names are the JSON keys,
 * so renaming one changes the report format the game side must send. The tests post it with
 * playerName, server and date, and expect a TPLAYER row with SEVER set to server.
 */
package com.brivavex.stat.sanguo.entity.stat_transferEntity;

/**
 * 玩家创建角色的数据接口
 */
public class PlayerCreateData {

	private String userName;
	private String playerName;
	/**
	 * Stored as the player's sever; with playerName it decides which row a later login or level
	 * report reaches.
	 */
	private String server;
	private String channel;
	private String district;
	private String model;
	private String sex;
	private String nation;
	/**
	 * Epoch milliseconds; a Long so that a report without a date decodes to null and not to 0.
	 */
	private Long date;

	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}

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

	public String getChannel() {
		return channel;
	}
	public void setChannel(String channel) {
		this.channel = channel;
	}

	public String getDistrict() {
		return district;
	}
	public void setDistrict(String district) {
		this.district = district;
	}

	public String getModel() {
		return model;
	}
	public void setModel(String model) {
		this.model = model;
	}

	public String getSex() {
		return sex;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getNation() {
		return nation;
	}
	public void setNation(String nation) {
		this.nation = nation;
	}

	public Long getDate() {
		return date;
	}
	public void setDate(Long date) {
		this.date = date;
	}

}
