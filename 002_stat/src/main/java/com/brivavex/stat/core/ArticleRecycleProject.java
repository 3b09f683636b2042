/*
 * Configures a depot statistics project for item recycling, stored under the STAT_ARTICLEREC table
 * prefix, sliced by sixteen dimensions and measured with ArticleRecycleStatData's single count.
 */
package com.brivavex.stat.core;

import com.brivavex.tools.dbpool.DataSourceManager;
import com.brivavex.tools.statistics.Dimension;
import com.brivavex.tools.statistics.StatData;
import com.brivavex.tools.statistics.depot.DepotProject;

import java.sql.Connection;
import java.sql.SQLException;

public class ArticleRecycleProject extends DepotProject {

		public ArticleRecycleProject(){
			super("物品回收");
			this.setTableNamePrefix("STAT_ARTICLEREC");
			hashCodeColumnEnabled = true;
			accumulate = true;
			usingOracle = true;
			
			dList.add(new Date2Dimension());
			dList.add(new ServerDimension());
			// The only difference from ArticleBornProject's dimension list is this reason
			// dimension, whose granula key is "reason" instead of "bornreason".
			dList.add(new ArticleRecycleReasonDimension());
			dList.add(new ArticleDimension());
			
			
			dList.add(new SortDimension());
			dList.add(new ColorDimension());
			
			dList.add(new ArticleLevelDimension());
			dList.add(new MaterialDimension());
			
			dList.add(new UserDimension());
			dList.add(new  PlayerLevelDimension());
			dList.add(new  LevelRangeDimension());
			dList.add(new CareerDimension());
			
			dList.add(new PolcampDimension());
			dList.add(new MapDimension());
			dList.add(new TotalSavingDimension());
			dList.add(new BindDimension());
			
			data = new ArticleRecycleStatData();
		}



		@Override
		public String[] getUnAccumulateGranulas() {
			// Empty array, so no granula names are listed.
			return new String[]{

				
			};
		}

		/**
		 * The override has an empty body, so calling it for any month and day has no effect.
		 */
		@Override
		public void dataConstruct(String yearMonth, String dayStr) {
			
		}
		
		@Override
		public void update(String yearMonth, Dimension[] dArray, StatData data) throws Exception {
			super.update(yearMonth, dArray, data);
		}
		
		@Override
		public Connection getConnection() throws SQLException {
			// Connections come from the DataSourceManager singleton.
			return DataSourceManager.getInstance().getConnection();
		}
	}
