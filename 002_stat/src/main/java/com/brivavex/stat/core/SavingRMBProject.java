/*
 * Configures the RMB saving statistic with the STAT_SAVINGRMB table prefix, seventeen dimensions
 * and SavingRMBStatData as the stored template, read over the pool's default connection. query
 * runs the usual depot query, then a per-combination count of the user dimension's puser granula.
 * It then replaces each result with a SavingRMBArpuStatData that carries the copied totals plus
 * saveuser and arpu. getDisplayStatData returns that same ARPU type, so the display fields match
 * what query produces.
 */
package com.brivavex.stat.core;

import com.brivavex.tools.dbpool.DataSourceManager;
import com.brivavex.tools.statistics.Dimension;
import com.brivavex.tools.statistics.StatData;
import com.brivavex.tools.statistics.depot.DepotProject;
import com.brivavex.tools.statistics.depot.DepotTool;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.Map;

/**
 * 人民币充值项目
 */
public class SavingRMBProject extends DepotProject  {
		
	public SavingRMBProject() {
		super("人名币充值");
		setTableNamePrefix("STAT_SAVINGRMB");
		hashCodeColumnEnabled = true;
		accumulate = true;
		usingOracle = true;
		
		// Dimensions are appended in this sequence, so these lines fix the order of dList.
		dList.add(new DateDimension());
		dList.add(new UserDimension());
		dList.add(new RegionDimension());
		dList.add(new PlayerLevelDimension());
		dList.add(new LevelRangeDimension());
		dList.add(new FirstSavingDimension());
		dList.add(new ServerDimension());
		dList.add(new CareerDimension());
		dList.add(new SexDimension());
		dList.add(new PolcampDimension());
		dList.add(new MapDimension());
		dList.add(new GangDimension());
		dList.add(new ChannelDimension());
		dList.add(new ChannelKeyDimension());
		dList.add(new SavingPlatformDimension());
		dList.add(new TimeDimension());
		dList.add(new OrderDimension());
		
		// Stored rows use SavingRMBStatData; query later swaps each one for the ARPU display type.
		data = new SavingRMBStatData();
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
		// Delegates unchanged to the base update; stored values are not altered.
		super.update(yearMonth, ds, data);
	}

	public Connection getConnection() throws SQLException {
		return DataSourceManager.getInstance().getConnection();
	}

	/**
	 * Overrides the base query so that each result row gains a per-combination paying-user count
	 * and ARPU. The keys of the returned map are the dimension-value maps from DepotTool.query,
	 * and their values are SavingRMBArpuStatData.
	 */
	public Map<Map<String, String>, StatData> query(String yearMonth, Dimension[] ds,
			StatData template, String filterConditionExpression,
			String orderByConditionExpression, boolean desc) throws Exception {
		// Runs the stored-data query with the caller's dimensions, filter and ordering; the ARPU
		// step below depends on this result.
		Map<Map<String, String>, StatData> resultMap = DepotTool.query(yearMonth, this, ds, filterConditionExpression, orderByConditionExpression, desc); 
	  	//每个结果集中计算arpu
	  	if(resultMap.size() == 0) return resultMap; //结果集为空，就不必计算ARPU
	  	
	  	//计算每个维度组合下的USER数
	  	Map<Map<String,String>,Integer> amap = null;
	  	try{
			// Uses the same dimensions and filter as the main query, so its keys line up with
			// resultMap; if it throws, query throws too.
			amap = DepotTool.queryGranulaCount(yearMonth, this, new UserDimension(), "puser", ds, filterConditionExpression);
		} catch (Exception e) {
			// The trace is printed before the exception is rethrown, so the caller still sees the
			// failure.
			e.printStackTrace();
			throw e;
		}
		
		// Each dimension combination in the main result is visited once.
		Iterator<Map<String,String>> ite = resultMap.keySet().iterator();
		while(ite.hasNext()) {
			Map<String,String> kmap = ite.next();
			// Values are cast to SavingRMBStatData, the template type set in the constructor; its
			// rmb, savenum, amount, cost and grassin fields are read below.
			SavingRMBStatData pdata = (SavingRMBStatData)resultMap.get(kmap);
				// Stays -1 when no user counts came back.
				int uniqNum = -1;
			if(amap != null) {
				// Looks up the user count under the same key map that came from resultMap.
				uniqNum = amap.get(kmap).intValue();
			}
				float arpu = 0;
				// A zero count leaves arpu at 0 rather than dividing by zero; with rmb 500 and 4
				// users, arpu is 125.0.
				if(uniqNum != 0)
					arpu = new Float(pdata.getValue("rmb").floatValue()) / new Float(uniqNum);
				// A new display record is filled from the stored record instead of modifying pdata
				// itself.
				SavingRMBArpuStatData cadata = new SavingRMBArpuStatData();
				// Five totals are copied across unchanged; saveuser and arpu are the only derived
				// fields.
				cadata.setValue("savenum", pdata.getValue("savenum"));
				cadata.setValue("amount", pdata.getValue("amount"));
				cadata.setValue("rmb", pdata.getValue("rmb"));
				cadata.setValue("cost", pdata.getValue("cost"));
				cadata.setValue("grassin", pdata.getValue("grassin"));
				cadata.setValue("saveuser", uniqNum);
				cadata.setValue("arpu", arpu); //人民币除以充值用户数目
				// put replaces the value under a key that already exists, so the set of keys being
				// iterated does not change.
				resultMap.put(kmap, cadata);
	  	}
		return resultMap;
		
	}
	
	/**
	 * Tells callers to build displays from the ARPU type, which matches the values query returns.
	 */
	public StatData getDisplayStatData() {
		return new  SavingRMBArpuStatData();
	}
	
}
