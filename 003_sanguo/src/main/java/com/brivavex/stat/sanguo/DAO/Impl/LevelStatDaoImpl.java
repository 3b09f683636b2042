/*
 * Keeps a player's login count, online time, consumption and payments per level in TLEVEL_STAT,
 * mapping rows to LevelStat through ROW. New rows take the id returned by insert. Lookups go by
 * row id or by player and level, which a caller can use to find the row to update for a level.
 */
package com.brivavex.stat.sanguo.DAO.Impl;

import com.brivavex.stat.sanguo.DAO.LevelStatDao;
import com.brivavex.stat.sanguo.entity.LevelStat;

/**
 * Players' figures per level in TLEVEL_STAT, one row per player and level.
 */
public class LevelStatDaoImpl extends BaseDaoImpl implements LevelStatDao {

	private static final Row<LevelStat> ROW = rs -> {
		LevelStat l = new LevelStat();
		l.setId(rs.getLong("ID"));
		l.setPlayerId(rs.getLong("PLAYER_ID"));
		l.setLevel(rs.getInt("PLAYER_LEVEL"));
		l.setLoginTimes(rs.getLong("LOGIN_TIMES"));
		// ONLINE_TIME is read with getInt here, while TDAY_STAT's is read with getLong.
		l.setOnlineTime(rs.getInt("ONLINE_TIME"));
		l.setConsumptionDigital(rs.getFloat("CONSUMPTION_DIGITAL"));
		l.setPayDigital(rs.getFloat("PAY_DIGITAL"));
		return l;
	};

	public LevelStat addLevelStat(LevelStat l) {
		// The value returned by insert becomes the id that updateLevelStat and removeLevelStat
		// match on.
		l.setId(insert("insert into TLEVEL_STAT (PLAYER_ID, PLAYER_LEVEL, LOGIN_TIMES, ONLINE_TIME, CONSUMPTION_DIGITAL, PAY_DIGITAL) values (?,?,?,?,?,?)",
				l.getPlayerId(), l.getLevel(), l.getLoginTimes(), l.getOnlineTime(), l.getConsumptionDigital(), l.getPayDigital()));
		return l;
	}

	public boolean updateLevelStat(LevelStat l) {
		// Rewrites player and level as well as the figures, so a partly filled object would
		// overwrite them.
		return update("update TLEVEL_STAT set PLAYER_ID=?, PLAYER_LEVEL=?, LOGIN_TIMES=?, ONLINE_TIME=?, CONSUMPTION_DIGITAL=?, PAY_DIGITAL=? where ID=?",
				l.getPlayerId(), l.getLevel(), l.getLoginTimes(), l.getOnlineTime(), l.getConsumptionDigital(), l.getPayDigital(), l.getId()) > 0;
	}

	public boolean removeLevelStat(LevelStat l) {
		return update("delete from TLEVEL_STAT where ID=?", l.getId()) > 0;
	}

	public LevelStat getLevelStat(String id) {
		return first("select * from TLEVEL_STAT where ID=?", ROW, id);
	}

	/** The row of the player (its id as a string) at the level. */
	public LevelStat getLevelStat(String playerId, int level) {
		return first("select * from TLEVEL_STAT where PLAYER_ID=? and PLAYER_LEVEL=?", ROW, playerId, level);
	}

	public LevelStat getLevelStat(LevelStat l) {
		// Ignores the object's id and matches on player and level only.
		return getLevelStat(String.valueOf(l.getPlayerId()), l.getLevel());
	}
}
