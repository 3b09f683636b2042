/*
 * Implements LevelStatManager by forwarding each call to an injected LevelStatDao, and adds a
 * batch upsert keyed on player id and level. For each record, addOrUpdateLevelStat looks for a
 * stored match through getLevelStat(playerId, level). It then copies that match's id across and
 * updates, or inserts when no match exists.
 */
package com.brivavex.stat.sanguo.manager.Impl;

import com.brivavex.stat.sanguo.DAO.LevelStatDao;
import com.brivavex.stat.sanguo.entity.LevelStat;
import com.brivavex.stat.sanguo.manager.LevelStatManager;

import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LevelStatManagerImpl implements LevelStatManager{
	private static Log log = LogFactory.getLog(PlayerManagerImpl.class.getName());
	
	
	
	private LevelStatDao levelStatDao;
	
	
	
	public void addOrUpdateLevelStat(ArrayList<LevelStat> levelStatList) {
		if(levelStatList != null && levelStatList.size() > 0){
			for (LevelStat levelStat : levelStatList) {
				// getPlayerId() must be non-null here. Its string form, paired with the level, is
				// the lookup key, so two records for the same player at levels 3 and 4 map to
				// separate rows.
				String playerId= levelStat.getPlayerId().toString();
				int level = levelStat.getLevel();
				LevelStat temp_levelStat = getLevelStat(playerId, level);
				if(temp_levelStat != null) {
					//update
					levelStat.setId(temp_levelStat.getId());
					updateLevelStat(levelStat);
				}else{
					//insert
					addLevelStat(levelStat);
				}
			}
		}
	}
	
	@Override
	public LevelStat addLevelStat(LevelStat levelStat) {
		return levelStatDao.addLevelStat(levelStat);
	}

	@Override
	public LevelStat getLevelStat(LevelStat levelStat) {
		return levelStatDao.getLevelStat(levelStat);
	}

	@Override
	public LevelStat getLevelStat(String id) {
		return levelStatDao.getLevelStat(id);
	}

	@Override
	public LevelStat getLevelStat(String id, int level) {
		return levelStatDao.getLevelStat(id, level);
	}

	@Override
	public boolean removeLevelStat(LevelStat levelStat) {
		return levelStatDao.removeLevelStat(levelStat);
	}

	@Override
	public boolean updateLevelStat(LevelStat levelStat) {
		return levelStatDao.updateLevelStat(levelStat);
	}

	

	public LevelStatDao getLevelStatDao() {
		return levelStatDao;
	}

	
	public void setLevelStatDao(LevelStatDao levelStatDao) {
		this.levelStatDao = levelStatDao;
	}

}
