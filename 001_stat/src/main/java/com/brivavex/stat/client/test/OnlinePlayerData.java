/*
 * Carries one named online-player count; AbstractStatData stores the name, value and type and
 * stamps the creation time.
 */
package com.brivavex.stat.client.test;

import com.brivavex.stat.client.ClientConfigure;
import com.brivavex.stat.core.AbstractStatData;

public class OnlinePlayerData extends AbstractStatData{

	public OnlinePlayerData(String name, long currentNum, ClientConfigure.DataType dataType) {
		super(name, currentNum, dataType);
	}

}
