package com.brivavex.stat.model;

import java.io.Serializable;

/**
 * A recharge medium (card or channel) of one pay platform, looked up by name.
 */
public class PayMedium implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;
	private String name;
	private Long platformid;

	public PayMedium() {
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Long getPlatformid() {
		return platformid;
	}

	public void setPlatformid(Long platformid) {
		this.platformid = platformid;
	}
}
