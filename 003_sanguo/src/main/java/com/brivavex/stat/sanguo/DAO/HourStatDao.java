package com.brivavex.stat.sanguo.DAO;

import com.brivavex.stat.sanguo.entity.HourStat;

/**
 * Persistence for HourStat records, looked up either by id string or by an example object.
 */
public interface HourStatDao {

	public HourStat addLevelStat(HourStat levelStat);

	public boolean updateHourStat(HourStat hstat);

	public boolean removeHourStat(HourStat levelStat);

	public HourStat getHourStat(String id);
	
	public HourStat getHourStat(HourStat hstat);
	
}
