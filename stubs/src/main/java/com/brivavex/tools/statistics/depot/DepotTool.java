package com.brivavex.tools.statistics.depot;

import com.brivavex.tools.statistics.Dimension;
import com.brivavex.tools.statistics.StatData;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the maker's depot queries over a project's month table. Rows are grouped by every
 * granula of the dimensions asked for (the key of each result is granula to value) and filtered by
 * the granula values those dimensions have set (other than "null"); the filter expression is a SQL
 * condition over the table's columns, the order-by expression a SQL expression over the results.
 */
public class DepotTool {

	/**
	 * The project's data fields summed under each key, as the project's StatData.
	 */
	public static Map<Map<String, String>, StatData> query(String yearMonth, DepotProject project, Dimension[] ds,
			String filterConditionExpression, String orderByConditionExpression, boolean desc) throws Exception {
		String[] fields = project.data.getAllDataField();
		StringBuilder sel = new StringBuilder();
		for (String f : fields) {
			sel.append(sel.length() == 0 ? "" : ", ").append("SUM(`").append(f).append("`) AS `").append(f).append("`");
		}
		String order = "";
		if (orderByConditionExpression != null && orderByConditionExpression.trim().length() > 0) {
			order = " ORDER BY " + orderByConditionExpression + (desc ? " DESC" : "");
		}
		Map<Map<String, String>, StatData> re = new LinkedHashMap<Map<String, String>, StatData>();
		Connection con = project.getConnection();
		try {
			PreparedStatement ps = prepare(con, yearMonth, project, sel.toString(), ds, null, filterConditionExpression, order);
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				StatData d = project.data.clone();
				for (String f : fields) {
					d.setValue(f, project.toSeedType(f, rs.getBigDecimal(f)));
				}
				re.put(key(rs, ds), d);
			}
			ps.close();
		} finally {
			con.close();
		}
		return re;
	}

	/**
	 * The number of distinct values of one granula (of dimension d) under each key.
	 */
	public static Map<Map<String, String>, Integer> queryGranulaCount(String yearMonth, DepotProject project, Dimension d,
			String granula, Dimension[] ds, String filterConditionExpression) throws Exception {
		Map<Map<String, String>, Integer> re = new LinkedHashMap<Map<String, String>, Integer>();
		Connection con = project.getConnection();
		try {
			PreparedStatement ps = prepare(con, yearMonth, project, "COUNT(DISTINCT `" + granula + "`) AS `c__`", ds, d,
					filterConditionExpression, "");
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				re.put(key(rs, ds), rs.getInt("c__"));
			}
			ps.close();
		} finally {
			con.close();
		}
		return re;
	}

	private static PreparedStatement prepare(Connection con, String yearMonth, DepotProject project, String select,
			Dimension[] ds, Dimension extra, String filter, String order) throws Exception {
		project.ensureTables(con, yearMonth);
		List<String> groups = new ArrayList<String>();
		List<String> where = new ArrayList<String>();
		List<String> args = new ArrayList<String>();
		List<Dimension> all = new ArrayList<Dimension>();
		for (Dimension x : ds) {
			all.add(x);
		}
		if (extra != null) {
			all.add(extra);
		}
		for (Dimension x : all) {
			for (String g : x.getGranulas()) {
				if (x != extra) {
					groups.add("`" + g + "`");
				}
				String v = x.getValue(g);
				if (v != null && !v.equals("null")) {
					where.add("`" + g + "`=?");
					args.add(v);
				}
			}
		}
		if (filter != null && filter.trim().length() > 0) {
			where.add("(" + filter + ")");
		}
		StringBuilder sql = new StringBuilder("SELECT ");
		for (String g : groups) {
			sql.append(g).append(", ");
		}
		sql.append(select).append(" FROM `").append(project.monthTable(yearMonth)).append("`");
		for (int i = 0; i < where.size(); i++) {
			sql.append(i == 0 ? " WHERE " : " AND ").append(where.get(i));
		}
		for (int i = 0; i < groups.size(); i++) {
			sql.append(i == 0 ? " GROUP BY " : ", ").append(groups.get(i));
		}
		sql.append(" HAVING COUNT(*) > 0").append(order);
		PreparedStatement ps = con.prepareStatement(sql.toString());
		for (int i = 0; i < args.size(); i++) {
			ps.setString(i + 1, args.get(i));
		}
		return ps;
	}

	private static Map<String, String> key(ResultSet rs, Dimension[] ds) throws Exception {
		Map<String, String> k = new HashMap<String, String>();
		for (Dimension x : ds) {
			for (String g : x.getGranulas()) {
				k.put(g, rs.getString(g));
			}
		}
		return k;
	}
}
