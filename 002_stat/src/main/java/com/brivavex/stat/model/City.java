/*
 * Plain serializable bean for a city with its id, name and the id of its province, each null until
 * set.
 */
package com.brivavex.stat.model;

import java.io.Serializable;

/**
 * A city, belonging to a province.
 */
public class City implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;
	private String name;
	/**
	 * Stored as a bare id, not a reference to a province object.
	 */
	private Long provinceid;

	public City() {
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

	public Long getProvinceid() {
		return provinceid;
	}

	public void setProvinceid(Long provinceid) {
		this.provinceid = provinceid;
	}
}
