/*
 * Implements DayStatManager by passing each call straight to an injected DayStatDao, and adds a
 * batch upsert keyed on player id and date. For each record, addOrUpdateDayStat does a lookup
 * through getDayStat(playerId, date) and then either updates or inserts, so setDayStatDao must run
 * before any call. getInstance returns a static slot that only setDayStatManager fills, so it
 * stays null until that setter runs.
 */
package com.brivavex.stat.sanguo.manager.Impl;

import com.brivavex.stat.sanguo.DAO.DayStatDao;
import com.brivavex.stat.sanguo.entity.DayStat;
import com.brivavex.stat.sanguo.manager.DayStatManager;

import java.util.ArrayList;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DayStatManagerImpl implements DayStatManager{
	private static Log log = LogFactory.getLog(PlayerManagerImpl.class.getName());
	
	
	private static DayStatManagerImpl dayStatManager;
	
	private DayStatDao dayStatDao;
	
	public static DayStatManager getInstance(){
		return dayStatManager;
	}
	
	
	/**
	 * A null or empty list does nothing. A record whose player id is null throws at toString, and
	 * any records before it in the list stay written.
	 */
	public void addOrUpdateDayStat(ArrayList<DayStat> dayStatList) {
		if(dayStatList != null && dayStatList.size() > 0){
			for (DayStat dayStat : dayStatList) {
				String playerId= dayStat.getPlayerId().toString();
				Date date = dayStat.getDate();
				DayStat temp_dayStat = getDayStat(playerId, date);
				if(temp_dayStat != null) {
					//update
					dayStat.setId(temp_dayStat.getId());
					// The stored row's id was copied onto the incoming record just above, so the
					// update targets that row instead of adding a second row for the same player
					// and date.
					updateDayStat(dayStat);
				}else{
					//insert
					addDayStat(dayStat);
				}
			}
		}
	}
	
	@Override
	public DayStat addDayStat(DayStat dayStat) {
		return dayStatDao.addDayStat(dayStat);
	}
	
	@Override
	public DayStat getDayStat(DayStat dayStat) {
		return dayStatDao.getDayStat(dayStat);
	}
	
	@Override
	public DayStat getDayStat(String id) {
		return dayStatDao.getDayStat(id);
	}

	@Override
	public DayStat getDayStat(String playerId, Date date) {
		return dayStatDao.getDayStat(playerId, date);
	}


	@Override
	public boolean removeDayStat(DayStat dayStat) {
		return dayStatDao.removeDayStat(dayStat);
	}
	
	@Override
	public boolean updateDayStat(DayStat dayStat) {
		return dayStatDao.updateDayStat(dayStat);
	}


	public DayStatDao getDayStatDao() {
		return dayStatDao;
	}


	public void setDayStatDao(DayStatDao dayStatDao) {
		this.dayStatDao = dayStatDao;
	}


	public static DayStatManagerImpl getDayStatManager() {
		return dayStatManager;
	}


	public static void setDayStatManager(DayStatManagerImpl dayStatManager) {
		DayStatManagerImpl.dayStatManager = dayStatManager;
	}

}
