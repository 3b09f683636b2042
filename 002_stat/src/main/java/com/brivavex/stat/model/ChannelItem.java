/*
 * Plain serializable bean for a channel item: its id, key, name and the id of its channel, all
 * null until set.
 */
package com.brivavex.stat.model;

import java.io.Serializable;

/**
 * A sub-item of a channel, looked up by its key.
 */
public class ChannelItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;
	private String key;
	private String name;
	/**
	 * Holds the channel's id only, not a Channel object, so reaching the channel needs a separate
	 * lookup.
	 */
	private Long channelid;

	public ChannelItem() {
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Long getChannelid() {
		return channelid;
	}

	public void setChannelid(Long channelid) {
		this.channelid = channelid;
	}
}
