/*
 * Serializable data holder for one recharge record, with plain getters and setters over boxed Long
 * ids and amounts, two Date stamps and the order number. There are no checks, defaults or derived
 * values. Every field starts null after the no-argument constructor, so code that adds up yuanbao,
 * rmb, cost or purermb must handle missing values itself.
 */
package com.brivavex.stat.model;

import java.io.Serializable;
import java.util.Date;

/**
 * One recharge order: the yuanbao bought, the RMB paid and who paid it. orderno is unique per
 * recharge; succ and firstsaving are 1 or 0.
 */
public class SavingYuanbao implements Serializable {

	/**
	 * Kept at 1L; changing it makes streams written with the current value fail to deserialize
	 * into this class.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Boxed so it can be null, as it is right after construction.
	 */
	private Long id;
	private String orderno;
	private Long userid;
	private Long playerid;
	/**
	 * The id fields from here down are stored exactly as given; this class checks none of them
	 * against any lookup table.
	 */
	private Long serverid;
	private Long nowlevel;
	private Long careerid;
	private Long sexid;
	private Long polcampid;
	private Long mapid;
	private Long channelid;
	private Long channelitemid;
	private Long provinceid;
	private Long cityid;
	private Long platformid;
	private Long mediumid;
	/**
	 * The four amount fields are independent: no setter derives one from another, so the caller
	 * must fill in yuanbao, rmb, cost and purermb separately.
	 */
	private Long yuanbao;
	private Long rmb;
	private Long cost;
	private Long purermb;
	/**
	 * These flags are Long, not boolean, so a caller testing them must compare values, for example
	 * equals(1L), and allow for null.
	 */
	private Long firstsaving;
	private Long succ;
	private Date createtime;
	private Date regtime;

	public SavingYuanbao() {
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getOrderno() {
		return orderno;
	}

	public void setOrderno(String orderno) {
		this.orderno = orderno;
	}

	public Long getUserid() {
		return userid;
	}

	public void setUserid(Long userid) {
		this.userid = userid;
	}

	public Long getPlayerid() {
		return playerid;
	}

	public void setPlayerid(Long playerid) {
		this.playerid = playerid;
	}

	public Long getServerid() {
		return serverid;
	}

	public void setServerid(Long serverid) {
		this.serverid = serverid;
	}

	public Long getNowlevel() {
		return nowlevel;
	}

	public void setNowlevel(Long nowlevel) {
		this.nowlevel = nowlevel;
	}

	public Long getCareerid() {
		return careerid;
	}

	public void setCareerid(Long careerid) {
		this.careerid = careerid;
	}

	public Long getSexid() {
		return sexid;
	}

	public void setSexid(Long sexid) {
		this.sexid = sexid;
	}

	public Long getPolcampid() {
		return polcampid;
	}

	public void setPolcampid(Long polcampid) {
		this.polcampid = polcampid;
	}

	public Long getMapid() {
		return mapid;
	}

	public void setMapid(Long mapid) {
		this.mapid = mapid;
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

	public Long getProvinceid() {
		return provinceid;
	}

	public void setProvinceid(Long provinceid) {
		this.provinceid = provinceid;
	}

	public Long getCityid() {
		return cityid;
	}

	public void setCityid(Long cityid) {
		this.cityid = cityid;
	}

	public Long getPlatformid() {
		return platformid;
	}

	public void setPlatformid(Long platformid) {
		this.platformid = platformid;
	}

	public Long getMediumid() {
		return mediumid;
	}

	public void setMediumid(Long mediumid) {
		this.mediumid = mediumid;
	}

	public Long getYuanbao() {
		return yuanbao;
	}

	public void setYuanbao(Long yuanbao) {
		this.yuanbao = yuanbao;
	}

	public Long getRmb() {
		return rmb;
	}

	public void setRmb(Long rmb) {
		this.rmb = rmb;
	}

	public Long getCost() {
		return cost;
	}

	public void setCost(Long cost) {
		this.cost = cost;
	}

	public Long getPurermb() {
		return purermb;
	}

	public void setPurermb(Long purermb) {
		this.purermb = purermb;
	}

	public Long getFirstsaving() {
		return firstsaving;
	}

	public void setFirstsaving(Long firstsaving) {
		this.firstsaving = firstsaving;
	}

	public Long getSucc() {
		return succ;
	}

	public void setSucc(Long succ) {
		this.succ = succ;
	}

	public Date getCreatetime() {
		return createtime;
	}

	/**
	 * Keeps the given Date object itself, not a copy, so later changes to it by the caller show
	 * through getCreatetime; setRegtime behaves the same way.
	 */
	public void setCreatetime(Date createtime) {
		this.createtime = createtime;
	}

	public Date getRegtime() {
		return regtime;
	}

	public void setRegtime(Date regtime) {
		this.regtime = regtime;
	}
}
