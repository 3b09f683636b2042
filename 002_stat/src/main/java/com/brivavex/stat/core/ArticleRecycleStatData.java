/*
 * Holds the recycling measure, a single Long count starting at zero and labelled "回收数量", plus a
 * clone that copies fields and then expressions into a fresh instance.
 */
package com.brivavex.stat.core;

import com.brivavex.tools.statistics.StatData;

import java.util.HashMap;

public class ArticleRecycleStatData extends StatData {
	
		public static final String count = "count";
		

		private static HashMap<String,String> fmap = new HashMap<String,String>();
		
		public ArticleRecycleStatData(){
			map.put(count, new Long(0));
			
			fmap.put(count, "回收数量");
			
		}
		
		

		@Override
		public String getFieldDisplayName(String field) {
			String value = fmap.get(field);
			if(value != null)
				return value;
			else
				return field;
		}

		@Override
		public StatData clone() {
			// Building through the constructor first resets count to 0 and re-puts the shared
			// label before values are copied over.
			ArticleRecycleStatData d = new ArticleRecycleStatData();
			String[] keys = getAllDataField();
			for(int i=0;i<keys.length;i++){
				d.setValue(keys[i],getValue(keys[i]));
			}
			String[] exps = getAllExpression();
			for(int i = 0; i<exps.length;i++){
				d.addExpression(exps[i], getValueOfExpression(exps[i]));
			}
			return d;
		}

}
