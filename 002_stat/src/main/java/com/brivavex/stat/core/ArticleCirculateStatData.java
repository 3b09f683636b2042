/*
 * Holds the circulation measures, two Long fields count and pay that both start at zero, with
 * Chinese display names and a clone that carries fields and expressions into a new instance.
 */
package com.brivavex.stat.core;

import com.brivavex.tools.statistics.StatData;

import java.util.HashMap;

public class ArticleCirculateStatData extends StatData {
	
		public static final String count = "count";
		
		public static final String pay = "pay";
		

		private static HashMap<String,String> fmap = new HashMap<String,String>();
		
		public ArticleCirculateStatData(){
			map.put(count, new Long(0));
			map.put(pay, new Long(0));
			
			// The count label is the same "产生数量" used by ArticleBornStatData.
			fmap.put(count, "产生数量");
			fmap.put(pay, "付费");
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
			// The new instance starts with both fields at zero, then each field is overwritten
			// with this object's value before expressions are added.
			ArticleCirculateStatData d = new ArticleCirculateStatData();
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
