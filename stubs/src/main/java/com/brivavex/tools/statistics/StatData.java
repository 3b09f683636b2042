package com.brivavex.tools.statistics;

import java.util.LinkedHashMap;

/**
 * Stand-in for the maker's statistics data: named counters (seeded by the subclass with a zero of
 * their type) plus named expression values.
 */
public abstract class StatData {

	protected LinkedHashMap<String, Number> map = new LinkedHashMap<String, Number>();
	protected LinkedHashMap<String, Number> expressions = new LinkedHashMap<String, Number>();

	public void setValue(String field, Number value) {
		map.put(field, value);
	}

	public Number getValue(String field) {
		return map.get(field);
	}

	public String[] getAllDataField() {
		return map.keySet().toArray(new String[0]);
	}

	public void addExpression(String expression, Number value) {
		expressions.put(expression, value);
	}

	public Number getValueOfExpression(String expression) {
		return expressions.get(expression);
	}

	public String[] getAllExpression() {
		return expressions.keySet().toArray(new String[0]);
	}

	public abstract String getFieldDisplayName(String field);

	public abstract StatData clone();
}
