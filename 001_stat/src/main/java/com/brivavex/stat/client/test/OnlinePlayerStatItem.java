/*
 * Declares a one-minute online-player stat item whose getData returns null, so the inherited
 * getDefaultData also returns null.
 */
package com.brivavex.stat.client.test;

import com.brivavex.stat.core.AbstractStatItem;
import com.brivavex.stat.interfaces.StatData;

public class OnlinePlayerStatItem extends AbstractStatItem{

	@Override
	public String getName() {
		return "在线人数统计";
	}

	@Override
	public long getTimeDistance() {
		return 1 * 60 * 1000l;
	}

	@Override
	public StatData[] getData() {
		return null;
	}

}
