package com.brivavex.stat.client.test;

import com.brivavex.stat.core.AbstractStatItem;
import com.brivavex.stat.interfaces.StatData;

public class MemoryStatItem extends AbstractStatItem{

	@Override
	public String getName() {
		return "内存监控";
	}

	@Override
	public long getTimeDistance() {
		return 10 * 1000l;
	}

	@Override
	public StatData[] getData() {
		return null;
	}

}
