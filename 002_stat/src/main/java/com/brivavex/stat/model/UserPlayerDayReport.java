/*
 * Holds one daily per-server row: new user and new player counts, the 7-day and 30-day no-login
 * rates, daily top-up, maximum online count, average online time, and the new-player breakdowns by
 * sex, camp and career. The class has no constructor besides the implicit one, so every field
 * stays null until its setter runs. Unboxing a getter result into a primitive before that throws
 * NullPointerException.
 */
package com.brivavex.stat.model;

import java.io.Serializable;
import java.util.Date;

public class UserPlayerDayReport implements Serializable{

	private Long id;
	
	private Long newusernum;
	
	/**
	 * Rates are kept as Float while counts are Long; this class computes none of them.
	 */
	private Float sevendaysnologinrate;
	
	private Float thirtydaysnologinrate;
	
	private Long newplayernum;
	
	private Long savingday;
	
	/**
	 * Each breakdown is one String; this class neither builds nor parses its layout.
	 */
	private String newplayersexmap;
	
	private String newplayerpolcampmap;
	
	private String newplayercareermap;
	
	private Long maxonlinenum;
	
	/**
	 * A Float here, while ServerReport keeps average online time as a Long.
	 */
	private Float avgonlinetime;
	
	/**
	 * Date of the day this row describes; together with serverid it places the row.
	 */
	private Date statdate;
	
	private Long serverid;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getNewusernum() {
		return newusernum;
	}

	public void setNewusernum(Long newusernum) {
		this.newusernum = newusernum;
	}

	public Float getSevendaysnologinrate() {
		return sevendaysnologinrate;
	}

	public void setSevendaysnologinrate(Float sevendaysnologinrate) {
		this.sevendaysnologinrate = sevendaysnologinrate;
	}

	public Float getThirtydaysnologinrate() {
		return thirtydaysnologinrate;
	}

	public void setThirtydaysnologinrate(Float thirtydaysnologinrate) {
		this.thirtydaysnologinrate = thirtydaysnologinrate;
	}

	public Long getNewplayernum() {
		return newplayernum;
	}

	public void setNewplayernum(Long newplayernum) {
		this.newplayernum = newplayernum;
	}
	
	public Long getSavingday() {
		return savingday;
	}

	public void setSavingday(Long savingday) {
		this.savingday = savingday;
	}

	public String getNewplayersexmap() {
		return newplayersexmap;
	}

	public void setNewplayersexmap(String newplayersexmap) {
		this.newplayersexmap = newplayersexmap;
	}

	public String getNewplayerpolcampmap() {
		return newplayerpolcampmap;
	}

	public void setNewplayerpolcampmap(String newplayerpolcampmap) {
		this.newplayerpolcampmap = newplayerpolcampmap;
	}

	public String getNewplayercareermap() {
		return newplayercareermap;
	}

	public void setNewplayercareermap(String newplayercareermap) {
		this.newplayercareermap = newplayercareermap;
	}

	public Long getMaxonlinenum() {
		return maxonlinenum;
	}

	public void setMaxonlinenum(Long maxonlinenum) {
		this.maxonlinenum = maxonlinenum;
	}

	public Float getAvgonlinetime() {
		return avgonlinetime;
	}

	public void setAvgonlinetime(Float avgonlinetime) {
		this.avgonlinetime = avgonlinetime;
	}

	public Date getStatdate() {
		return statdate;
	}

	public void setStatdate(Date statdate) {
		this.statdate = statdate;
	}

	public Long getServerid() {
		return serverid;
	}

	public void setServerid(Long serverid) {
		this.serverid = serverid;
	}
	
}
