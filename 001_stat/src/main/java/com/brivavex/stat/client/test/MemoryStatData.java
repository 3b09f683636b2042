/*
 * Carries one named memory reading; AbstractStatData stores the name, value and type and stamps
 * the creation time.
 */
package com.brivavex.stat.client.test;

import com.brivavex.stat.client.ClientConfigure;
import com.brivavex.stat.core.AbstractStatData;

public class MemoryStatData extends AbstractStatData{

	public MemoryStatData(String name, long currentNum, ClientConfigure.DataType dataType) {
		super(name, currentNum, dataType);
	}

}
