/*
 * Declares add, update and remove for HourStat records, with lookups by id or by an example
 * record.
 */
package com.brivavex.stat.sanguo.DAO;

import com.brivavex.stat.sanguo.entity.HourStat;

public interface HourStatDao {

	public HourStat addHourStat(HourStat hourStat);

	public boolean updateHourStat(HourStat hourStat);

	public boolean removeHourStat(HourStat hourStat);

	public HourStat getHourStat(String id);
	
	public HourStat getHourStat(HourStat hourStat);
	
}
