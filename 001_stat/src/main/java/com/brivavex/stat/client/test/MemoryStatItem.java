/*
 * Reports heap figures from the JVM Runtime as three current-type readings. The readings are
 * sampled fresh on each getData call and are meant to be collected every ten seconds.
 */
package com.brivavex.stat.client.test;

import com.brivavex.stat.client.ClientConfigure;
import com.brivavex.stat.core.AbstractStatItem;
import com.brivavex.stat.interfaces.StatData;

public class MemoryStatItem extends AbstractStatItem{

	@Override
	public String getName() {
		return "内存监控";
	}

	@Override
	public long getTimeDistance() {
		// 10 * 1000 ms = 10000 ms.
		return 10 * 1000l;
	}

	@Override
	public StatData[] getData() {
		Runtime runtime = Runtime.getRuntime();
		return new StatData[]{
				new MemoryStatData("最大内存", runtime.maxMemory(), ClientConfigure.DataType.current),
				new MemoryStatData("已分配内存", runtime.totalMemory(), ClientConfigure.DataType.current),
				new MemoryStatData("空闲内存", runtime.freeMemory(), ClientConfigure.DataType.current)};
	}

}
