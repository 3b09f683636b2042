package com.brivavex.stat.sanguo.DAO;

import com.brivavex.stat.sanguo.entity.LevelStat;

public interface LevelStatDao {

	public LevelStat addLevelStat(LevelStat levelStat);

	public boolean updateLevelStat(LevelStat levelStat);

	public boolean removeLevelStat(LevelStat levelStat);

	public LevelStat getLevelStat(String id);
	
	/**
	 * Looks up a LevelStat by player id and level, in addition to the id lookup.
	 */
	public LevelStat getLevelStat(String playerId,int level);
	
	public LevelStat getLevelStat(LevelStat levelStat);
}
