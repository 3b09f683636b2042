/*
 * Counts how often each cookie id performs each action in TUSER_ACTION, mapping rows to UserAction
 * through ROW. An action row can be found by cookie id or by user name. updateUserActionUserName
 * attaches a user name to a cookie's rows, so they can later be found by that name.
 */
package com.brivavex.stat.sanguo.DAO.Impl;

import com.brivavex.stat.sanguo.userstat.UserAction;
import com.brivavex.stat.sanguo.userstat.UserActionDAO;

/**
 * The user action counts in TUSER_ACTION, one row per cookie id and action.
 */
public class UserActionDAOImpl extends BaseDaoImpl implements UserActionDAO {

	private static final Row<UserAction> ROW = rs -> {
		UserAction a = new UserAction();
		// The ID column holds the cookie id.
		a.setCookieId(rs.getString("ID"));
		a.setUsername(rs.getString("USER_NAME"));
		a.setAction(rs.getInt("ACTION"));
		a.setActionAmount(rs.getInt("ACTION_AMOUNT"));
		a.setCreateDateTime(rs.getLong("CREATE_DATE_TIME"));
		a.setUpdateDateTime(rs.getLong("UPDATE_DATE_TIME"));
		return a;
	};

	public UserAction addUserAction(UserAction a) {
		// The caller supplies the cookie id, so the insert result is not used.
		insert("insert into TUSER_ACTION (ID, USER_NAME, ACTION, ACTION_AMOUNT, CREATE_DATE_TIME, UPDATE_DATE_TIME) values (?,?,?,?,?,?)",
				a.getCookieId(), a.getUsername(), a.getAction(), a.getActionAmount(), a.getCreateDateTime(), a.getUpdateDateTime());
		return a;
	}

	/** Updates the action of the cookie id, or of the user name when the action carries no cookie id. */
	public boolean updateUserAction(UserAction a) {
		// A null or empty cookie id switches the update to the user name: cookie "" with user "u1"
		// runs "... where ACTION=? and USER_NAME=?" with "u1" as the last parameter.
		boolean byCookie = a.getCookieId() != null && a.getCookieId().length() > 0;
		return update("update TUSER_ACTION set ACTION_AMOUNT=?, UPDATE_DATE_TIME=? where ACTION=? and " + (byCookie ? "ID=?" : "USER_NAME=?"),
				a.getActionAmount(), a.getUpdateDateTime(), a.getAction(), byCookie ? a.getCookieId() : a.getUsername()) > 0;
	}

	public UserAction getUserActionByCookieId(String cookieId, int action) {
		return first("select * from TUSER_ACTION where ID=? and ACTION=?", ROW, cookieId, action);
	}

	public UserAction getUserActionByUserName(String username, int action) {
		return first("select * from TUSER_ACTION where USER_NAME=? and ACTION=?", ROW, username, action);
	}

	public void updateUserActionUserName(String cookieId, String username) {
		// Sets the name on all action rows of the cookie, whatever the action; the affected count
		// is not reported.
		update("update TUSER_ACTION set USER_NAME=? where ID=?", username, cookieId);
	}
}
