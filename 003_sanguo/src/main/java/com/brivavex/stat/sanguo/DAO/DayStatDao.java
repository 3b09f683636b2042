/*
 * Declares storage operations for DayStat records: add, update, remove, and three lookups, by id,
 * by player id and time, or by an example record.
 */
package com.brivavex.stat.sanguo.DAO;

import com.brivavex.stat.sanguo.entity.DayStat;

import java.util.Date;

public interface DayStatDao {

	public DayStat addDayStat(DayStat dayStat);

	public boolean updateDayStat(DayStat dayStat);

	public boolean removeDayStat(DayStat dayStat);

	public DayStat getDayStat(String id);
	
	public DayStat getDayStat(String playerId,Date time);
	
	public DayStat getDayStat(DayStat dayStat);

}
