/*
 * Plain serializable bean for one day's input figure, keyed by date, channel id and channel item
 * id; nothing here checks that the item belongs to the channel.
 */
package com.brivavex.stat.model;

import java.io.Serializable;
import java.util.Date;

/**
 * Input of one channel and channel item on one day.
 */
public class InputChannelDay implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;
	/**
	 * A full java.util.Date is kept and the setter stores the caller's object, so later changes to
	 * that Date show up here.
	 */
	private Date statdate;
	private Long channelid;
	private Long channelitemid;
	/**
	 * Boxed, so an unset input is null rather than 0.
	 */
	private Long input;

	public InputChannelDay() {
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

	public Long getInput() {
		return input;
	}

	public void setInput(Long input) {
		this.input = input;
	}
}
