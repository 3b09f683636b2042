/*
 * Named placeholder StatItem that has no data and no schedule. Both data methods return null, the
 * interval and the last collection time are 0, and setTimeDistance discards its argument.
 */
package com.brivavex.stat.core;

import com.brivavex.stat.interfaces.StatItem;

/**
 * 默认的StatItem实现
 */
public final class DefaultStatItem implements StatItem{

	private String name;
	
	public DefaultStatItem(String name){
		this.name = name;
	}
	
	@Override
	public String getName() {
		return name;
	}
	
	public void setName(String name){
		this.name = name;
	}

	@Override
	public DefaultData[] getData() {
		return null;
	}

	@Override
	public long getTimeDistance() {
		return 0;
	}

	/**
	 * The value is not stored, so getTimeDistance still returns 0.
	 */
	@Override
	public void setTimeDistance(long timeDistance) {
		
	}

	@Override
	public long getLastCollectionTime() {
		return 0;
	}

	@Override
	public String toString() {
		return "DefaultStatItem [name=" + name + "]";
	}

	@Override
	public DefaultData[] getDefaultData() {
		return null;
	}

}
