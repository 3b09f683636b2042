/*
 * Supplies the collection bookkeeping for stat items. getDefaultData records the collection time,
 * asks the subclass for getData and converts each element to DefaultData.
 */
package com.brivavex.stat.core;

import com.brivavex.stat.interfaces.StatData;
import com.brivavex.stat.interfaces.StatItem;

public abstract class AbstractStatItem implements StatItem{

	protected long lastCollectionTime;
	protected long timeDistance;
	
	@Override
	public abstract String getName();

	@Override
	public abstract long getTimeDistance();
	
	@Override
	public long getLastCollectionTime(){
		return lastCollectionTime;
	}
	
	public void setLastCollectionTime(long lastCollectionTime){
		this.lastCollectionTime = lastCollectionTime;
	}
	
	@Override
	public void setTimeDistance(long timeDistance) {
		this.timeDistance = timeDistance;
	}

	@Override
	public abstract StatData[] getData();

	@Override
	public DefaultData[] getDefaultData() {
		// The timestamp is set before sampling and also when getData returns null, so the item
		// counts as collected either way.
		this.lastCollectionTime = System.currentTimeMillis();
		StatData[] datas = getData();
		if(datas!=null){
			DefaultData[] defaultDatas = new DefaultData[datas.length];
			for(int i = 0; i < datas.length; i++){
				// A null element in the array would throw here.
				defaultDatas[i] = datas[i].toDefalutData();
			}
			return defaultDatas;
		}else{
			return null;
		}
	}
	

}
