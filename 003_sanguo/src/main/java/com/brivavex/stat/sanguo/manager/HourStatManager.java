/*
 * Contract for adding, updating, removing and finding HourStat records, looked up by id or by a
 * sample record.
 */
package com.brivavex.stat.sanguo.manager;

import com.brivavex.stat.sanguo.entity.HourStat;

public interface HourStatManager {
	
	public HourStat addHourStat(HourStat hourStat);
	
	public boolean updateHourStat(HourStat hourStat);
	
	public boolean removeHourStat(HourStat hourStat);
	
	public HourStat getHourStat(String id);
	
	public HourStat getHourStat(HourStat hourStat);
	
}
