/*
 * Configures a depot statistics project for item creation that stores rows under the
 * STAT_ARTICLEBORN table prefix, slices them by sixteen dimensions and counts them with
 * ArticleBornStatData, taking its connections from the DataSourceManager singleton.
 */
package com.brivavex.stat.core;

import com.brivavex.tools.dbpool.DataSourceManager;
import com.brivavex.tools.statistics.Dimension;
import com.brivavex.tools.statistics.StatData;
import com.brivavex.tools.statistics.depot.DepotProject;

import java.sql.Connection;
import java.sql.SQLException;

public class ArticleBornProject extends DepotProject {

		public ArticleBornProject(){
			super("物品产生");
			this.setTableNamePrefix("STAT_ARTICLEBORN");
			hashCodeColumnEnabled = true;
			accumulate = true;
			usingOracle = true;
			
			// dList keeps dimensions in the order added; this list matches ArticleRecycleProject's
			// except that the reason dimension here is ArticleBornReasonDimension.
			dList.add(new Date2Dimension());
			dList.add(new ServerDimension());
			dList.add(new ArticleBornReasonDimension());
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
			
			// data holds a new ArticleBornStatData whose single count field starts at 0.
			data = new ArticleBornStatData();
		}



		@Override
		public String[] getUnAccumulateGranulas() {
			// Returns an empty array, so no granula names are listed.
			return new String[]{

				
			};
		}

		@Override
		public void dataConstruct(String yearMonth, String dayStr) {
			
		}
		
		@Override
		public void update(String yearMonth, Dimension[] dArray, StatData data) throws Exception {
			super.update(yearMonth, dArray, data);
		}
		
		@Override
		public Connection getConnection() throws SQLException {
			return DataSourceManager.getInstance().getConnection();
		}
	}
