/*
 * Holds the measure for item creation, a single Long count starting at zero, with a Chinese
 * display name and a clone that copies both fields and expressions into a new instance.
 */
package com.brivavex.stat.core;

import com.brivavex.tools.statistics.StatData;

import java.util.HashMap;

public class ArticleBornStatData extends StatData {
	
		public static final String count = "count";
		

		/**
		 * Static, so every instance shares it; each constructor call re-puts the same entry, which
		 * leaves it unchanged.
		 */
		private static HashMap<String,String> fmap = new HashMap<String,String>();
		
		public ArticleBornStatData(){
			map.put(count, new Long(0));
			
			fmap.put(count, "产生数量");
			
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
			ArticleBornStatData d = new ArticleBornStatData();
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
