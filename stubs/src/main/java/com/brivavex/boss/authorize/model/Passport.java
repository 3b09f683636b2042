package com.brivavex.boss.authorize.model;

import java.util.Date;

/**
 * Stand-in for the account service's passport: a user name and when its account was created.
 */
public class Passport {

	private String username;
	private Date createdate;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public Date getCreatedate() {
		return createdate;
	}

	public void setCreatedate(Date createdate) {
		this.createdate = createdate;
	}
}
