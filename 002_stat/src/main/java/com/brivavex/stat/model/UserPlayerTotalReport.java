/*
 * Holds one cumulative per-server row: total users, no-login user counts, total coins and RMB
 * topped up, current and average online numbers, total characters, and breakdowns by sex, camp and
 * career. The long constructor fills every field except id and savingrmbtotal, so those two stay
 * null until their setters are called. Every value is boxed and may be null.
 */
package com.brivavex.stat.model;

import java.io.Serializable;
import java.util.Date;

public class UserPlayerTotalReport implements Serializable{
	
	/**
	 * Not set by either constructor.
	 */
	private Long id;
	
	private Date statdate;
	
	//用户总数
	private Long usernum;
	
	/**
	 * Paired with the thirty-day count below; both are raw user counts, not rates as in the daily
	 * report.
	 */
	private Long serverdaysnologinusernum;
	
	private Long thirtydaysnologinusernum;
	
	//充值总额
	private Long savingtotal;
	
	//现在的在线人数
	private Long onlinenum;
	
	//平均在线人数
	private Float avgonlinenum;
	
	//总的角色数
	private Long playernum;
	
	/**
	 * Sex, camp and career breakdowns are each one String; this class neither builds nor parses
	 * them.
	 */
	private String sexmap;
	
	private String polcampmap;
	
	private String careermap;
	
	// 充值人民币总额
	private Long savingrmbtotal;

	/**
	 * Numeric server id, set last in the constructor.
	 */
	private Long serverid;
	
	public UserPlayerTotalReport(){}
	
	/**
	 * There are twelve positional parameters, most of them Long, so reordered arguments compile
	 * silently. savingrmbtotal is not among them and must be set separately.
	 */
	public UserPlayerTotalReport(Date statdate, Long usernum, Long serverdaysnologinusernum,
			Long thirtydaysnologinusernum, Long savingtotal, Long onlinenum, Float avgonlinenum, 
			Long playernum, String sexmap, String polcampmap, String careermap, Long serverid){
		this.statdate = statdate;
		this.usernum = usernum;
		this.serverdaysnologinusernum = serverdaysnologinusernum;
		this.thirtydaysnologinusernum = thirtydaysnologinusernum;
		this.savingtotal = savingtotal;
		this.onlinenum = onlinenum;
		this.avgonlinenum = avgonlinenum;
		this.playernum = playernum;
		this.sexmap = sexmap;
		this.polcampmap = polcampmap;
		this.careermap = careermap;
		this.serverid = serverid;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}
	
	public Date getStatdate() {
		return statdate;
	}

	public void setStatdate(Date statdate) {
		this.statdate = statdate;
	}

	public Long getUsernum() {
		return usernum;
	}

	public void setUsernum(Long usernum) {
		this.usernum = usernum;
	}

	public Long getServerdaysnologinusernum() {
		return serverdaysnologinusernum;
	}

	public void setServerdaysnologinusernum(Long serverdaysnologinusernum) {
		this.serverdaysnologinusernum = serverdaysnologinusernum;
	}

	public Long getThirtydaysnologinusernum() {
		return thirtydaysnologinusernum;
	}

	public void setThirtydaysnologinusernum(Long thirtydaysnologinusernum) {
		this.thirtydaysnologinusernum = thirtydaysnologinusernum;
	}

	public Long getSavingtotal() {
		return savingtotal;
	}

	public void setSavingtotal(Long savingtotal) {
		this.savingtotal = savingtotal;
	}

	public Long getOnlinenum() {
		return onlinenum;
	}

	public void setOnlinenum(Long onlinenum) {
		this.onlinenum = onlinenum;
	}

	public Float getAvgonlinenum() {
		return avgonlinenum;
	}

	public void setAvgonlinenum(Float avgonlinenum) {
		this.avgonlinenum = avgonlinenum;
	}

	public Long getPlayernum() {
		return playernum;
	}

	public void setPlayernum(Long playernum) {
		this.playernum = playernum;
	}

	public String getSexmap() {
		return sexmap;
	}

	public void setSexmap(String sexmap) {
		this.sexmap = sexmap;
	}

	public String getPolcampmap() {
		return polcampmap;
	}

	public void setPolcampmap(String polcampmap) {
		this.polcampmap = polcampmap;
	}

	public String getCareermap() {
		return careermap;
	}

	public void setCareermap(String careermap) {
		this.careermap = careermap;
	}

	public Long getServerid() {
		return serverid;
	}

	public void setServerid(Long serverid) {
		this.serverid = serverid;
	}

	public Long getSavingrmbtotal() {
		return savingrmbtotal;
	}

	public void setSavingrmbtotal(Long savingrmbtotal) {
		this.savingrmbtotal = savingrmbtotal;
	}
	
}
