/*
 * Configures a depot statistics project for item circulation, stored under the STAT_ARTICLECIRC
 * table prefix, sliced by fifteen dimensions and measured with ArticleCirculateStatData, which
 * tracks a count and a pay field.
 */
package com.brivavex.stat.core;

import com.brivavex.tools.dbpool.DataSourceManager;
import com.brivavex.tools.statistics.Dimension;
import com.brivavex.tools.statistics.StatData;
import com.brivavex.tools.statistics.depot.DepotProject;

import java.sql.Connection;
import java.sql.SQLException;

public class ArticleCirculateProject extends DepotProject {

		public ArticleCirculateProject(){
			super("物品流通");
			this.setTableNamePrefix("STAT_ARTICLECIRC");
			hashCodeColumnEnabled = true;
			accumulate = true;
			usingOracle = true;
			
			dList.add(new Date2Dimension());
			dList.add(new ServerDimension());
			dList.add(new ArticleCirculateTypeDimension());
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
			// Unlike the creation and recycling projects, this list ends with
			// MultiArticlesDimension and has no TotalSavingDimension or BindDimension.
			dList.add(new MultiArticlesDimension());
			
			data = new ArticleCirculateStatData();
		}



		@Override
		public String[] getUnAccumulateGranulas() {
			// Empty array, so no granula names are returned.
			return new String[]{

				
			};
		}

		@Override
		public void dataConstruct(String yearMonth, String dayStr) {
			
		}
		
		@Override
		public void update(String yearMonth, Dimension[] dArray, StatData data) throws Exception {
			// Adds nothing to the inherited update; the override only forwards the same arguments.
			super.update(yearMonth, dArray, data);
		}
		
		@Override
		public Connection getConnection() throws SQLException {
			// Connections come from the DataSourceManager singleton, the same source used by the
			// other depot projects here.
			return DataSourceManager.getInstance().getConnection();
		}
	}
