/*
 * Configures the saving statistic with the STAT_SAVING table prefix, fourteen dimensions and
 * SavingStatData as its data template. It enables hash-code columns, accumulation and Oracle mode.
 * Reading and writing go through the DepotProject base class over the pool's default connection,
 * and update passes records through untouched.
 */
package com.brivavex.stat.core;

import com.brivavex.tools.dbpool.DataSourceManager;
import com.brivavex.tools.statistics.Dimension;
import com.brivavex.tools.statistics.StatData;
import com.brivavex.tools.statistics.depot.DepotProject;

import java.sql.Connection;
import java.sql.SQLException;

public class SavingProject extends DepotProject {
		
	public SavingProject() {
		super("玩家充值");
		setTableNamePrefix("STAT_SAVING");
		hashCodeColumnEnabled = true;
		accumulate = true;
		usingOracle = true;
		
		// Dimensions are appended in this sequence, so these lines fix the order of dList.
		dList.add(new Date2Dimension());
		dList.add(new ServerDimension());
		dList.add(new SavingReasonDimension());
		dList.add(new CurrencyTypeDimension());
		dList.add(new UserDimension());
		dList.add(new PlayerLevelDimension());
		dList.add(new LevelRangeDimension());
		dList.add(new CareerDimension());
		dList.add(new SexDimension());
		dList.add(new PolcampDimension());
		dList.add(new MapDimension());
		dList.add(new ChannelDimension());
		dList.add(new ChannelKeyDimension());
		dList.add(new TotalSavingDimension());
		// The template decides which value fields this project stores.
		data = new SavingStatData();
	}
			
	//不参与累计统计的粒度
	public String[] getUnAccumulateGranulas() {
		// Returns an empty array, so no granula is excluded from accumulation.
		String[] re = {};
		
		return re;
	}
	
	public void dataConstruct(String yearMonth, String dayStr) {
		
	}
	//不需要改变数据
	@Override
	public void update(String yearMonth, Dimension[] ds, StatData data)
			throws Exception {
		// Delegates unchanged to the base update; no field is adjusted before storing.
		super.update(yearMonth, ds, data);
	}

	public Connection getConnection() throws SQLException {
		// Uses the pool's default connection, unlike the player action project's named source.
		return DataSourceManager.getInstance().getConnection();
	}

	

	
}
