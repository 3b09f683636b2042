package com.brivavex.tools.statistics.depot;

import com.brivavex.tools.statistics.Dimension;
import com.brivavex.tools.statistics.StatData;

/**
 * Stand-in for the maker's depot row: the dimensions (key), the month (yyyyMM) and the data of one
 * row handed to {@link DepotProject#update(DepotRowData[])}.
 */
public class DepotRowData {

	public Dimension[] ds;
	public String yearMonth;
	public StatData data;
}
