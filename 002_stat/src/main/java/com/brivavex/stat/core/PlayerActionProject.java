/*
 * Configures the player action statistic with the STAT_ACTION table prefix and eleven dimensions,
 * using PlayerActionStatData as its data template. It sets hash-code columns, accumulation, Oracle
 * mode and direct append. Storage and updates go through the DepotProject base class, and
 * connections come from the named pool "stat52".
 */
package com.brivavex.stat.core;

import com.brivavex.tools.dbpool.DataSourceManager;
import com.brivavex.tools.statistics.Dimension;
import com.brivavex.tools.statistics.StatData;
import com.brivavex.tools.statistics.depot.DepotProject;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * 玩家行为项目
 */
public class PlayerActionProject extends DepotProject  {
		
	public PlayerActionProject() {
		super("玩家行为");
		setTableNamePrefix("STAT_ACTION");
		hashCodeColumnEnabled = true;
		accumulate = true;
		usingOracle = true;
		// directAppend is set only here; the two saving projects leave it at its default.
		directAppend = true;
		
		// Dimensions are appended in this sequence, so these lines fix the order of dList.
		dList.add(new Date2Dimension());
		dList.add(new ServerDimension());
		dList.add(new UserDimension());
		dList.add(new PlayerLevelDimension());
		dList.add(new LevelRangeDimension());
		dList.add(new CareerDimension());
		dList.add(new PolcampDimension());
		dList.add(new MapDimension());
		dList.add(new ChannelDimension());
		dList.add(new ChannelKeyDimension());
		dList.add(new ActionDimension());
		// The template holds the amount and count fields that this project stores.
		data = new PlayerActionStatData();
	}
			
	//不参与累计统计的粒度
	public String[] getUnAccumulateGranulas() {
		// Returns an empty array, so no granula is listed as excluded from accumulation.
		String[] re = {};
		
		return re;
	}
	
	public void dataConstruct(String yearMonth, String dayStr) {
		
	}
	//不需要改变数据
	@Override
	public void update(String yearMonth, Dimension[] ds, StatData data)
			throws Exception {
		// Delegates unchanged to the base update, so each record is stored as passed in.
		super.update(yearMonth, ds, data);
	}

	public Connection getConnection() throws SQLException {
		// Uses the named data source rather than the default one that the saving projects call.
		return DataSourceManager.getInstance().getConnection( "stat52");
	}

	
}
