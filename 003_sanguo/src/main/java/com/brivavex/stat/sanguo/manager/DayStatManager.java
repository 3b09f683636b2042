/*
 * Contract for storing and finding DayStat records: add, update and remove, plus lookups by id, by
 * id and date, or by a sample record.
 */
package com.brivavex.stat.sanguo.manager;

import com.brivavex.stat.sanguo.entity.DayStat;

import java.util.Date;

public interface DayStatManager {
	
	public DayStat addDayStat(DayStat dayStat);
	
	public boolean updateDayStat(DayStat dayStat);
	
	public boolean removeDayStat(DayStat dayStat);
	
	public DayStat getDayStat(String id);
	
	public DayStat getDayStat(String id, Date date);
	
	public DayStat getDayStat(DayStat dayStat);
	
}
