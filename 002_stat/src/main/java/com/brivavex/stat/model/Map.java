package com.brivavex.stat.model;

import java.io.Serializable;

/**
 * A game map. Shares its simple name with java.util.Map.
 */
public class Map implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;
	private String name;

	public Map() {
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
}
