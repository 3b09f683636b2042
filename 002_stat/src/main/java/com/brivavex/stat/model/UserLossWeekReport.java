/*
 * Holds one weekly user-loss row: the statistics date, the count of new users, the count of users
 * who have not logged in, and the level, career, server, channel and sub-channel it is grouped by.
 * Every value is boxed, so each one may be null.
 */
package com.brivavex.stat.model;

import java.io.Serializable;
import java.util.Date;

public class UserLossWeekReport  implements Serializable{

	/**
	 * Not set by the constructor; stays null until setId is called.
	 */
	private Long id;
	
	private Date statdate;
	
	private Long newusernum;
	
	private Long nologinnum;
	
	/**
	 * Level and career are stored as numeric ids here, not as the display strings used by the flow
	 * records.
	 */
	private Long nlevel;
	
	private Long career;
	
	private Long serverid;
	
	private Long channelid;
	
	private Long channelitemid;
	
	public UserLossWeekReport(){}
	
	/**
	 * Seven of the eight parameters are Long and follow the field order. Arguments passed in the
	 * wrong order still compile, so call sites must keep this order.
	 */
	public UserLossWeekReport(Date statdate, Long newusernum, Long nologinnum, Long nlevel, Long career, Long serverid, Long channelid, Long channelitemid){
		this.statdate = statdate;
		this.newusernum = newusernum;
		this.nologinnum = nologinnum;
		this.nlevel = nlevel;
		this.career = career;
		this.serverid = serverid;
		this.channelid = channelid;
		this.channelitemid = channelitemid;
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

	public Long getNewusernum() {
		return newusernum;
	}

	public void setNewusernum(Long newusernum) {
		this.newusernum = newusernum;
	}

	public Long getNologinnum() {
		return nologinnum;
	}

	public void setNologinnum(Long nologinnum) {
		this.nologinnum = nologinnum;
	}

	public Long getNlevel() {
		return nlevel;
	}

	public void setNlevel(Long nlevel) {
		this.nlevel = nlevel;
	}

	public Long getCareer() {
		return career;
	}

	public void setCareer(Long career) {
		this.career = career;
	}

	public Long getServerid() {
		return serverid;
	}

	public void setServerid(Long serverid) {
		this.serverid = serverid;
	}

	public Long getChannelid() {
		return channelid;
	}

	public void setChannelid(Long channelid) {
		this.channelid = channelid;
	}

	public Long getChannelitemid() {
		return channelitemid;
	}

	public void setChannelitemid(Long channelitemid) {
		this.channelitemid = channelitemid;
	}
	
}
