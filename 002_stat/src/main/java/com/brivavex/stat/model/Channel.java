/*
 * Plain serializable bean holding a channel's id, key and name; every field is a reference type
 * and stays null until its setter is called.
 */
package com.brivavex.stat.model;

import java.io.Serializable;

/**
 * A sales channel, looked up by its key.
 */
public class Channel implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;
	private String key;
	private String name;

	public Channel() {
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
}
