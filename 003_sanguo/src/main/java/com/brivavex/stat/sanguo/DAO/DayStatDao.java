package com.brivavex.stat.sanguo.DAO;

import com.brivavex.stat.sanguo.entity.DayStat;

import java.util.Date;

/**
 * Persistence for DayStat records: add returns the record, while update and remove report success
 * as a boolean.
 */
public interface DayStatDao {

	public DayStat addPlayer(DayStat playerLevelTime);

	public boolean updateDayStat(DayStat ldayStat);

	public boolean removeDayStat(DayStat playerLevelTime);

	public DayStat getDayStat(String playername);
	
	public DayStat getDayStat(String playername,Date time);
	
	public DayStat getDayStat(DayStat playerLevelTime);

}
