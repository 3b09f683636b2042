/*
 * Implements HourStatManager as a thin pass-through to an injected HourStatDao, and adds a batch
 * upsert. addOrUpdateHourStat hands each whole record to getHourStat(HourStat) to find a stored
 * match, so what counts as a match is decided by the DAO. setHourStatDao must be called before any
 * method is used.
 */
package com.brivavex.stat.sanguo.manager.Impl;

import com.brivavex.stat.sanguo.DAO.HourStatDao;
import com.brivavex.stat.sanguo.entity.HourStat;
import com.brivavex.stat.sanguo.manager.HourStatManager;

import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class HourStatManagerImpl implements HourStatManager{
	private static Log log = LogFactory.getLog(PlayerManagerImpl.class.getName());
	
	
	
	private HourStatDao hourStatDao;
	
	
	
	/**
	 * A null or empty list is skipped. Records are handled in list order with one lookup and one
	 * write each, so a failure partway through leaves the earlier records written.
	 */
	public void addOrUpdateHourStat(ArrayList<HourStat> hourStatList) {
		if(hourStatList != null && hourStatList.size() > 0){
			for (HourStat hourStat : hourStatList) {
				HourStat temp_hourStat = getHourStat(hourStat);
				// On a match the stored id is copied over so the update replaces that row;
				// otherwise addHourStat inserts the record.
				if(temp_hourStat != null) {
					//update
					hourStat.setId(temp_hourStat.getId());
					updateHourStat(hourStat);
				}else{
					//insert
					addHourStat(hourStat);
				}
			}
		}
	}
	
	@Override
	public HourStat addHourStat(HourStat hourStat) {
		return hourStatDao.addHourStat(hourStat);
	}

	@Override
	public HourStat getHourStat(HourStat hourStat) {
		return hourStatDao.getHourStat(hourStat);
	}

	@Override
	public HourStat getHourStat(String id) {
		return hourStatDao.getHourStat(id);
	}

	@Override
	public boolean removeHourStat(HourStat hourStat) {
		
		return hourStatDao.removeHourStat(hourStat);
	}

	@Override
	public boolean updateHourStat(HourStat hourStat) {
		return hourStatDao.updateHourStat(hourStat);
	}

	

	public HourStatDao getHourStatDao() {
		return hourStatDao;
	}

	
	public void setHourStatDao(HourStatDao hourStatDao) {
		this.hourStatDao = hourStatDao;
	}

}
