/*
 * Stores a player's login count, online time and consumption for a day in TDAY_STAT and reads them
 * back as DayStat objects via ROW. Inserts take the id returned by insert. Lookups go either by
 * row id or by player and day. Dates go through day() both when written and when queried, so
 * stored and searched values take the same form.
 */
package com.brivavex.stat.sanguo.DAO.Impl;

import com.brivavex.stat.sanguo.DAO.DayStatDao;
import com.brivavex.stat.sanguo.entity.DayStat;

import java.util.Date;

/**
 * Players' day figures in TDAY_STAT, one row per player and calendar day.
 */
public class DayStatDaoImpl extends BaseDaoImpl implements DayStatDao {

	private static final Row<DayStat> ROW = rs -> {
		DayStat d = new DayStat();
		d.setId(rs.getLong("ID"));
		d.setPlayerId(rs.getLong("PLAYER_ID"));
		d.setDate(rs.getDate("STAT_DATE"));
		d.setLoginTimes(rs.getLong("LOGIN_TIMES"));
		d.setOnlineTime(rs.getLong("ONLINE_TIME"));
		d.setConsumptionDigital(rs.getFloat("CONSUMPTION_DIGITAL"));
		return d;
	};

	public DayStat addDayStat(DayStat d) {
		// The value returned by insert becomes the object's id, and that id is what updateDayStat
		// and removeDayStat later match on.
		d.setId(insert("insert into TDAY_STAT (PLAYER_ID, STAT_DATE, LOGIN_TIMES, ONLINE_TIME, CONSUMPTION_DIGITAL) values (?,?,?,?,?)",
				d.getPlayerId(), day(d.getDate()), d.getLoginTimes(), d.getOnlineTime(), d.getConsumptionDigital()));
		return d;
	}

	public boolean updateDayStat(DayStat d) {
		// Every column is rewritten, player and date included, so the object must be fully filled
		// in before the call.
		return update("update TDAY_STAT set PLAYER_ID=?, STAT_DATE=?, LOGIN_TIMES=?, ONLINE_TIME=?, CONSUMPTION_DIGITAL=? where ID=?",
				d.getPlayerId(), day(d.getDate()), d.getLoginTimes(), d.getOnlineTime(), d.getConsumptionDigital(), d.getId()) > 0;
	}

	public boolean removeDayStat(DayStat d) {
		return update("delete from TDAY_STAT where ID=?", d.getId()) > 0;
	}

	public DayStat getDayStat(String id) {
		return first("select * from TDAY_STAT where ID=?", ROW, id);
	}

	/** The row of the player (its id as a string) for the calendar day of the time. */
	public DayStat getDayStat(String playerId, Date time) {
		return first("select * from TDAY_STAT where PLAYER_ID=? and STAT_DATE=?", ROW, playerId, day(time));
	}

	public DayStat getDayStat(DayStat d) {
		// Ignores the object's id and matches on player and date, which finds the existing row for
		// a freshly built DayStat.
		return getDayStat(String.valueOf(d.getPlayerId()), d.getDate());
	}
}
