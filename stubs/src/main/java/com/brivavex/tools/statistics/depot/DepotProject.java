package com.brivavex.tools.statistics.depot;

import com.brivavex.tools.statistics.Dimension;
import com.brivavex.tools.statistics.StatData;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the maker's statistics depot project, writing through {@link #getConnection()}.
 * A project is a family of tables named (in lower case) from its prefix: one per month,
 * {@code <prefix><yyyyMM>}, whose key columns are the granulas of the dimensions in {@code dList}
 * and whose counters are the fields of {@code data}; and one value table per granula,
 * {@code <prefix><granula>}, listing the values seen. A row's data is added into the row with the
 * same key ({@code accumulate}), set over it, or appended as a new row ({@code directAppend}).
 * Dimensions handed in are matched to {@code dList} by class; a granula not given keeps its seed.
 * {@code usingOracle}, {@code hashCodeColumnEnabled} and {@link #getUnAccumulateGranulas()} are
 * accepted; the key is always found through a hash column.
 */
public abstract class DepotProject {

	protected String name;
	protected String tableNamePrefix;
	protected boolean hashCodeColumnEnabled;
	protected boolean accumulate;
	protected boolean usingOracle;
	protected boolean directAppend;
	protected List<Dimension> dList = new ArrayList<Dimension>();
	protected StatData data;

	private final Set<String> tables = new HashSet<String>();

	public DepotProject(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setTableNamePrefix(String tableNamePrefix) {
		this.tableNamePrefix = tableNamePrefix;
	}

	public String getTableNamePrefix() {
		return tableNamePrefix;
	}

	public abstract String[] getUnAccumulateGranulas();

	public abstract void dataConstruct(String yearMonth, String dayStr);

	public abstract Connection getConnection() throws SQLException;

	public void update(String yearMonth, Dimension[] ds, StatData data) throws Exception {
		DepotRowData row = new DepotRowData();
		row.yearMonth = yearMonth;
		row.ds = ds;
		row.data = data;
		update(new DepotRowData[] { row });
	}

	/**
	 * Writes all rows in one transaction: they succeed or fail together.
	 */
	public void update(DepotRowData[] rows) throws Exception {
		List<String> keys = granulas();
		String[] fields = data.getAllDataField();
		Connection con = getConnection();
		try {
			Map<String, Set<String>> seen = new LinkedHashMap<String, Set<String>>();
			for (String g : keys) {
				seen.put(g, new LinkedHashSet<String>());
			}
			for (DepotRowData row : rows) {
				ensureTables(con, row.yearMonth);
			}
			con.setAutoCommit(false);
			for (DepotRowData row : rows) {
				List<String> values = keyValues(row.ds);
				StringBuilder cols = new StringBuilder("`hashcode`");
				StringBuilder marks = new StringBuilder("?");
				StringBuilder upd = new StringBuilder();
				for (String g : keys) {
					cols.append(",`").append(g).append("`");
					marks.append(",?");
				}
				for (String f : fields) {
					cols.append(",`").append(f).append("`");
					marks.append(",?");
					upd.append(upd.length() == 0 ? "" : ",").append("`").append(f).append("`=")
							.append(accumulate ? "`" + f + "`+" : "").append("VALUES(`").append(f).append("`)");
				}
				String sql = "INSERT INTO `" + monthTable(row.yearMonth) + "` (" + cols + ") VALUES (" + marks + ")";
				if (!directAppend) {
					sql += " ON DUPLICATE KEY UPDATE " + upd;
				}
				PreparedStatement ps = con.prepareStatement(sql);
				try {
					int i = 1;
					ps.setString(i++, hash(values));
					for (String v : values) {
						ps.setString(i++, v);
					}
					for (String f : fields) {
						Number n = row.data.getValue(f);
						ps.setBigDecimal(i++, new BigDecimal(n == null ? "0" : n.toString()));
					}
					ps.executeUpdate();
				} finally {
					ps.close();
				}
				for (int k = 0; k < keys.size(); k++) {
					seen.get(keys.get(k)).add(values.get(k));
				}
			}
			for (Map.Entry<String, Set<String>> e : seen.entrySet()) {
				PreparedStatement ps = con.prepareStatement("INSERT IGNORE INTO `" + valueTable(e.getKey()) + "` (`"
						+ e.getKey() + "`) VALUES (?)");
				try {
					for (String v : e.getValue()) {
						ps.setString(1, v);
						ps.executeUpdate();
					}
				} finally {
					ps.close();
				}
			}
			con.commit();
		} catch (Exception e) {
			if (!con.getAutoCommit()) {
				con.rollback();
			}
			throw e;
		} finally {
			con.setAutoCommit(true);
			con.close();
		}
	}

	/**
	 * Creates the month table and the value tables where missing.
	 */
	void ensureTables(Connection con, String yearMonth) throws SQLException {
		String table = monthTable(yearMonth);
		if (tables.contains(table)) {
			return;
		}
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS `" + table
				+ "` (`id` BIGINT AUTO_INCREMENT PRIMARY KEY, `hashcode` CHAR(32) NOT NULL");
		List<String> vsql = new ArrayList<String>();
		for (Dimension d : dList) {
			for (String g : d.getGranulas()) {
				String col = "`" + g + "` VARCHAR(" + d.getColumnLength() + ") NOT NULL";
				sql.append(", ").append(col);
				vsql.add("CREATE TABLE IF NOT EXISTS `" + valueTable(g) + "` (" + col + " PRIMARY KEY)" + CHARSET);
			}
		}
		for (String f : data.getAllDataField()) {
			sql.append(", `").append(f).append("` DECIMAL(24,4) NOT NULL DEFAULT 0");
		}
		sql.append(directAppend ? ", KEY" : ", UNIQUE KEY").append(" (`hashcode`))").append(CHARSET);
		Statement st = con.createStatement();
		try {
			st.executeUpdate(sql.toString());
			for (String s : vsql) {
				st.executeUpdate(s);
			}
		} finally {
			st.close();
		}
		tables.add(table);
	}

	private static final String CHARSET = " DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_bin";

	String monthTable(String yearMonth) {
		return (tableNamePrefix + yearMonth).toLowerCase();
	}

	String valueTable(String granula) {
		return (tableNamePrefix + granula).toLowerCase();
	}

	List<String> granulas() {
		List<String> l = new ArrayList<String>();
		for (Dimension d : dList) {
			for (String g : d.getGranulas()) {
				l.add(g);
			}
		}
		return l;
	}

	/**
	 * One value per granula of dList, taken from the dimension of the same class in ds.
	 */
	List<String> keyValues(Dimension[] ds) {
		List<String> l = new ArrayList<String>();
		for (Dimension d : dList) {
			Dimension given = d;
			for (Dimension x : ds) {
				if (x.getClass() == d.getClass()) {
					given = x;
				}
			}
			for (String g : d.getGranulas()) {
				l.add(given.getValue(g));
			}
		}
		return l;
	}

	private static String hash(List<String> values) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (String v : values) {
			sb.append(v).append('\u0001');
		}
		byte[] b = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8));
		return String.format("%032x", new java.math.BigInteger(1, b));
	}

	/**
	 * A stored sum as the type of the field's seed; a fraction in a whole-number field gives a Float.
	 */
	Number toSeedType(String field, BigDecimal v) {
		Number seed = data.getValue(field);
		if (seed instanceof Float) {
			return v.floatValue();
		}
		if (seed instanceof Double) {
			return v.doubleValue();
		}
		if (v.signum() != 0 && v.stripTrailingZeros().scale() > 0) {
			return v.floatValue();
		}
		return seed instanceof Integer ? (Number) v.intValue() : (Number) v.longValue();
	}
}
