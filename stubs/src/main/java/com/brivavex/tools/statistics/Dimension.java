package com.brivavex.tools.statistics;

import java.util.LinkedHashMap;

/**
 * Stand-in for the maker's statistics dimension: a named group of granulas (key columns of the
 * depot tables), each holding one value, seeded by the subclass (usually "null").
 */
public abstract class Dimension {

	protected String name;
	protected int columnLength;
	protected LinkedHashMap<String, String> granulas = new LinkedHashMap<String, String>();
	protected boolean canStartWith;
	protected boolean canMultiSelect;
	protected boolean canRangeSelect;
	protected boolean canListMark;

	public Dimension(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public int getColumnLength() {
		return columnLength;
	}

	public String[] getGranulas() {
		return granulas.keySet().toArray(new String[0]);
	}

	public String getValue(String granula) {
		return granulas.get(granula);
	}

	public void setValue(String granula, String value) {
		granulas.put(granula, value);
	}

	public abstract String getGranulaDisplayName(String granula);

	public abstract String getDisplayValue(String granula, String value);
}
