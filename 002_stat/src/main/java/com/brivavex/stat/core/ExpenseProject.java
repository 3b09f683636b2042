/*
 * Configures a depot statistics project for player spending, stored under the STAT_EXPENSE table
 * prefix, sliced by eighteen dimensions and measured with ExpenseStatData, taking its connections
 * from the DataSourceManager singleton.
 */
package com.brivavex.stat.core;

import com.brivavex.tools.dbpool.DataSourceManager;
import com.brivavex.tools.statistics.Dimension;
import com.brivavex.tools.statistics.StatData;
import com.brivavex.tools.statistics.depot.DepotProject;

import java.sql.Connection;
import java.sql.SQLException;

public class ExpenseProject extends DepotProject {
	
		
		
		public ExpenseProject(){
			super("玩家消费");
			this.setTableNamePrefix("STAT_EXPENSE");
			hashCodeColumnEnabled = true;
			accumulate = true;
			usingOracle = true;
			
			dList.add(new Date2Dimension());
			dList.add(new ServerDimension());
			dList.add(new ExpenseReasonDimension());
			// Unlike the item projects, this list adds currency type, sex and both channel
			// dimensions, and leaves out MaterialDimension and BindDimension.
			dList.add(new CurrencyTypeDimension());
			dList.add(new ArticleDimension());
			
			
			dList.add(new SortDimension());
			dList.add(new ColorDimension());
			
			dList.add(new ArticleLevelDimension());
			
			dList.add(new UserDimension());
			dList.add(new  PlayerLevelDimension());
			dList.add(new  LevelRangeDimension());
			dList.add(new CareerDimension());
			dList.add(new SexDimension());
			
			dList.add(new PolcampDimension());
			dList.add(new MapDimension());
			dList.add(new ChannelDimension());
			dList.add(new ChannelKeyDimension());
			dList.add(new TotalSavingDimension());
			
			data = new ExpenseStatData();
			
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
			// Forwards the month, dimension array and data unchanged to the inherited update.
			super.update(yearMonth, dArray, data);
		}
		
		@Override
		public Connection getConnection() throws SQLException {
			// Connections come from the DataSourceManager singleton.
			return DataSourceManager.getInstance().getConnection();
		}
		
		
	}
