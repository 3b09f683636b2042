/*
 * Records each step a cookie id reaches in TUSER, one row per cookie and step, and builds User
 * objects from rows with User.load. The step count queries come from StepDaoImpl, which is given
 * the table name and the create-character step here. Rows are keyed by cookie id and step, so
 * updates and lookups take both values, except for the name update and the step-wide name list.
 */
package com.brivavex.stat.sanguo.DAO.Impl;

import com.brivavex.stat.sanguo.userstat.User;
import com.brivavex.stat.sanguo.userstat.UserDAO;

import java.util.List;

/**
 * The user funnel records in TUSER, one row per cookie id and step.
 */
public class UserDAOImpl extends StepDaoImpl implements UserDAO {

	private static final Row<User> ROW = rs -> {
		User u = new User();
		u.load(rs);
		return u;
	};

	public UserDAOImpl() {
		// This step number is the one StepDaoImpl's getGroupByStepSumCreatePlayerA filters on.
		super("TUSER", User.Step.创建角色A.getStep());
	}

	public User addUser(User u) {
		// Twenty columns with twenty placeholders, bound in the same order; the cookie id goes
		// into ID and the insert result is not used.
		insert("insert into TUSER (ID, CREATE_DATE_TIME, UPDATE_DATE_TIME, CHANNEL, UA, HA, STEP, USER_NAME, PASS_WORD, IP, DEVICE, NETWORK_FASHION, AREA, MODEL, MANUFACTURER, BROWSER, P_DEVICE, IMEI, IMSI, PHONE_NO) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
				u.getCookieId(), u.getCreateDateTime(), u.getUpdateDateTime(), u.getChannel(), u.getUa(), u.getHa(), u.getStep(),
				u.getUserName(), u.getPassWord(), u.getIp(), u.getDeivce(), u.getNetworkFashion(), u.getArea(), u.getModel(),
				u.getManufacturer(), u.getBrowser(), u.getpDeivce(), u.getImei(), u.getImsi(), u.getPhoneNo());
		return u;
	}

	public boolean updateUser(User u) {
		// Matching on both ID and STEP changes only that step's row; STEP itself is never
		// rewritten.
		return update("update TUSER set CREATE_DATE_TIME=?, UPDATE_DATE_TIME=?, CHANNEL=?, UA=?, HA=?, USER_NAME=?, PASS_WORD=?, IP=?, DEVICE=?, NETWORK_FASHION=?, AREA=?, MODEL=?, MANUFACTURER=?, BROWSER=?, P_DEVICE=?, IMEI=?, IMSI=?, PHONE_NO=? where ID=? and STEP=?",
				u.getCreateDateTime(), u.getUpdateDateTime(), u.getChannel(), u.getUa(), u.getHa(), u.getUserName(), u.getPassWord(),
				u.getIp(), u.getDeivce(), u.getNetworkFashion(), u.getArea(), u.getModel(), u.getManufacturer(), u.getBrowser(),
				u.getpDeivce(), u.getImei(), u.getImsi(), u.getPhoneNo(), u.getCookieId(), u.getStep()) > 0;
	}

	public void updateUserName(User u) {
		// Without a step condition, this renames the user on every step row of the cookie.
		update("update TUSER set USER_NAME=? where ID=?", u.getUserName(), u.getCookieId());
	}

	public User getUser(String cookieId, int step) {
		return first("select * from TUSER where ID=? and STEP=?", ROW, cookieId, step);
	}

	public User getUserByUserName(String userName, int step) {
		return first("select * from TUSER where USER_NAME=? and STEP=?", ROW, userName, step);
	}

	public List<String> getUserListByStep(String sql, int step) {
		// The extra sql is appended after STEP=?, so it has to begin with "and"; distinct returns
		// each user name once.
		return query("select distinct USER_NAME from TUSER where STEP=? " + sql, rs -> rs.getString(1), step);
	}
}
