/*
 * Plain bean for one character row. The tests store it keyed on playerName and sever: a second
 * save with the same two values updates the one row instead of adding another.
 */
package com.brivavex.stat.sanguo.entity;

import java.util.Date;

/**
 * A game character, identified by playerName and sever (its server).
 */
public class Player {

	/**
	 * Becomes PLAYER_ID in the day and level stat tables, which join back to this row.
	 */
	private Long id;
	private String game;
	private String playerName;
	/**
	 * Spelled sever here and in the SEVER column; the server name that, with playerName,
	 * identifies the character.
	 */
	private String sever;
	/**
	 * The account that owns the character, as sent in the create report.
	 */
	private String userName;
	private String channel;
	private String district;
	private String model;
	private String sex;
	private String nation;
	/**
	 * Held as text while level reports carry an int; the tests set it with String.valueOf and read
	 * it back as "20".
	 */
	private String currentLevel;
	/**
	 * Dates are java.util.Date here, while the reports carry epoch milliseconds as Long.
	 */
	private Date registrationDate;
	private Date lastLoginDate;

	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}

	public String getGame() {
		return game;
	}
	public void setGame(String game) {
		this.game = game;
	}

	public String getPlayerName() {
		return playerName;
	}
	public void setPlayerName(String playerName) {
		this.playerName = playerName;
	}

	public String getSever() {
		return sever;
	}
	public void setSever(String sever) {
		this.sever = sever;
	}

	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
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

	public String getCurrentLevel() {
		return currentLevel;
	}
	public void setCurrentLevel(String currentLevel) {
		this.currentLevel = currentLevel;
	}

	public Date getRegistrationDate() {
		return registrationDate;
	}
	public void setRegistrationDate(Date registrationDate) {
		this.registrationDate = registrationDate;
	}

	public Date getLastLoginDate() {
		return lastLoginDate;
	}
	public void setLastLoginDate(Date lastLoginDate) {
		this.lastLoginDate = lastLoginDate;
	}

}
