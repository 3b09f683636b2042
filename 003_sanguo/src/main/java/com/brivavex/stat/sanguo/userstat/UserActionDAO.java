package com.brivavex.stat.sanguo.userstat;

/**
 * Storage of the user action counts (UserAction, one per cookie id and action).
 */
public interface UserActionDAO {

	public UserAction addUserAction(UserAction userAction);

	public boolean updateUserAction(UserAction userAction);

	public UserAction getUserActionByCookieId(String cookieId, int action);

	public UserAction getUserActionByUserName(String username, int action);

	/** Stores the user name on all actions of the cookie id. */
	public void updateUserActionUserName(String cookieId, String username);
}
