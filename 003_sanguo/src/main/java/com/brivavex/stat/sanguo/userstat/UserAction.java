package com.brivavex.stat.sanguo.userstat;

/**
 * How often a visitor, identified by cookieId (or, once known, username), did one Action.
 */
public class UserAction {
	private String cookieId;
	private String username;
	private int action;
	private int actionAmount;
	private long createDateTime;
	private long updateDateTime;
	
	/**
	 * Codes up to 角色名冲突 happen before registration and are counted per cookie id only.
	 */
	public enum Action{
		用户名冲突(1),
		角色名冲突(2),
		登录失败(3),
		创建角色失败(4);
		
		private final int action;
		private Action(int action){
			this.action = action;
		}
		public int getAction() {
			return action;
		}
	}

	public String getCookieId() {
		return cookieId;
	}

	public void setCookieId(String cookieId) {
		this.cookieId = cookieId;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public int getAction() {
		return action;
	}

	public void setAction(int action) {
		this.action = action;
	}

	public int getActionAmount() {
		return actionAmount;
	}

	public void setActionAmount(int actionAmount) {
		this.actionAmount = actionAmount;
	}

	public long getCreateDateTime() {
		return createDateTime;
	}

	public void setCreateDateTime(long createDateTime) {
		this.createDateTime = createDateTime;
	}

	public long getUpdateDateTime() {
		return updateDateTime;
	}

	public void setUpdateDateTime(long updateDateTime) {
		this.updateDateTime = updateDateTime;
	}
}
