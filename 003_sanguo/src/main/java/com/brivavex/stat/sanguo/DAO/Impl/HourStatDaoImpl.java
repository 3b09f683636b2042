/*
 * Keeps the highest online count per game, server, map, day and hour in THOUR_STAT. addHourStat
 * stores the id returned by insert. getHourStat(HourStat) finds the row for the same slot, so a
 * caller can choose between adding and updating. ROW keeps SQL nulls as null, matching the
 * null-aware lookup.
 */
package com.brivavex.stat.sanguo.DAO.Impl;

import com.brivavex.stat.sanguo.DAO.HourStatDao;
import com.brivavex.stat.sanguo.entity.HourStat;

/**
 * Hourly online counts in THOUR_STAT, one row per game, server, map, calendar day and hour.
 */
public class HourStatDaoImpl extends BaseDaoImpl implements HourStatDao {

	private static final Row<HourStat> ROW = rs -> {
		HourStat h = new HourStat();
		h.setId(rs.getLong("ID"));
		// getObject with a cast keeps a null column as null, where getLong or getInt would turn it
		// into 0 and break the null matching in getHourStat.
		h.setGameId((Long) rs.getObject("GAME_ID"));
		h.setSever(rs.getString("SEVER"));
		h.setMap(rs.getString("MAP"));
		h.setHourNum((Integer) rs.getObject("HOUR_NUM"));
		h.setDate(rs.getDate("STAT_DATE"));
		h.setMaxOnline((Integer) rs.getObject("MAX_ONLINE"));
		return h;
	};

	public HourStat addHourStat(HourStat h) {
		h.setId(insert("insert into THOUR_STAT (GAME_ID, SEVER, MAP, HOUR_NUM, STAT_DATE, MAX_ONLINE) values (?,?,?,?,?,?)",
				h.getGameId(), h.getSever(), h.getMap(), h.getHourNum(), day(h.getDate()), h.getMaxOnline()));
		return h;
	}

	public boolean updateHourStat(HourStat h) {
		// All slot columns and the count are rewritten by id; the date goes through day() as it
		// does in the insert and the lookup.
		return update("update THOUR_STAT set GAME_ID=?, SEVER=?, MAP=?, HOUR_NUM=?, STAT_DATE=?, MAX_ONLINE=? where ID=?",
				h.getGameId(), h.getSever(), h.getMap(), h.getHourNum(), day(h.getDate()), h.getMaxOnline(), h.getId()) > 0;
	}

	public boolean removeHourStat(HourStat h) {
		return update("delete from THOUR_STAT where ID=?", h.getId()) > 0;
	}

	public HourStat getHourStat(String id) {
		return first("select * from THOUR_STAT where ID=?", ROW, id);
	}

	/** The row with the same game, server, map, day and hour (unset ones match unset ones). */
	public HourStat getHourStat(HourStat h) {
		// The <=> comparison is what lets null parameters find rows with null columns; with a
		// plain = such rows would never be found.
		return first("select * from THOUR_STAT where GAME_ID<=>? and SEVER<=>? and MAP<=>? and STAT_DATE<=>? and HOUR_NUM<=>?", ROW,
				h.getGameId(), h.getSever(), h.getMap(), day(h.getDate()), h.getHourNum());
	}
}
