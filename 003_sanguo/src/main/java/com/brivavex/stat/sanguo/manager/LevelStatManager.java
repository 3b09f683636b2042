/*
 * Contract for adding, updating, removing and finding LevelStat records, with lookups by id, by id
 * and level, or by a sample record.
 */
package com.brivavex.stat.sanguo.manager;

import com.brivavex.stat.sanguo.entity.LevelStat;

public interface LevelStatManager {
	
	public LevelStat addLevelStat(LevelStat levelStat);
	
	public boolean updateLevelStat(LevelStat levelStat);
	
	public boolean removeLevelStat(LevelStat levelStat);
	
	public LevelStat getLevelStat(String id);
	
	public LevelStat getLevelStat(String id, int level);
	
	public LevelStat getLevelStat(LevelStat levelStat);
	
}
