/*
 * Reads and writes TNEW_USER rows through the insert, first and rows helpers it inherits from
 * StepDaoImpl, turning each full row into a UserStep through ROW. The two count queries take whole
 * SQL texts from the caller and only shape the numbers these return.
 */
package com.brivavex.stat.sanguo.DAO.Impl;

import com.brivavex.stat.sanguo.newuserstat.UserStep;
import com.brivavex.stat.sanguo.newuserstat.UserStepDAO;

import java.util.HashMap;
import java.util.Map;

/**
 * The new-user steps in TNEW_USER, one row per reported step.
 */
public class UserStepDAOImpl extends StepDaoImpl implements UserStepDAO {

	/**
	 * Lets each new UserStep fill itself from the current result-set row, so the column mapping
	 * lives in UserStep.load and not here.
	 */
	private static final Row<UserStep> ROW = rs -> {
		UserStep u = new UserStep();
		u.load(rs);
		return u;
	};

	public UserStepDAOImpl() {
		super("TNEW_USER", UserStep.Step.进入创建角色页.getStep());
	}

	public UserStep addUser(UserStep u) {
		// The 25 placeholders match the 25 getter arguments in order, so a new column needs its
		// name, a "?" and its getter all at the same position. The same object is returned after
		// the insert.
		insert("insert into TNEW_USER (ID, CREATE_DATE_TIME, CHANNEL, UA, HA, STEP, USER_NAME, PASS_WORD, IP, DEVICE, NETWORK_FASHION, AREA, MODEL, MANUFACTURER, BROWSER, P_DEVICE, IMEI, IMSI, PHONE_NO, VERSION, IS_UPDATE, ANDROID_ID, TYPE, SERVER, H_PAGE) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
				u.getUuid(), u.getCreateDateTime(), u.getChannel(), u.getUa(), u.getHa(), u.getStep(), u.getUserName(), u.getPassWord(),
				u.getIp(), u.getDeivce(), u.getNetworkFashion(), u.getArea(), u.getModel(), u.getManufacturer(), u.getBrowser(),
				u.getpDeivce(), u.getImei(), u.getImsi(), u.getPhoneNo(), u.getVersion(), u.getIsUpdate(), u.getAndroidID(),
				u.getType(), u.getServer(), u.gethPage());
		return u;
	}

	public UserStep getUser(String uuid, int step) {
		return first("select * from TNEW_USER where ID=? and STEP=?", ROW, uuid, step);
	}

	public UserStep getUserByUserName(String userName, int step) {
		return first("select * from TNEW_USER where USER_NAME=? and STEP=?", ROW, userName, step);
	}

	public int getUserStepNum(String sql) {
		Integer n = first(sql, rs -> rs.getInt(1));
		// A null from first becomes 0, so callers always get a number.
		return n == null ? 0 : n;
	}

	public Map<Integer, Integer> getUserStepNum1(String sql) {
		Map<Integer, Integer> map = new HashMap<Integer, Integer>();
		for (Object[] r : rows(sql)) {
			// Both columns are read as Number, so any numeric JDBC type works (a count may come
			// back as Long); a second row with the same first column replaces the earlier entry.
			map.put(((Number) r[0]).intValue(), ((Number) r[1]).intValue());
		}
		return map;
	}
}
