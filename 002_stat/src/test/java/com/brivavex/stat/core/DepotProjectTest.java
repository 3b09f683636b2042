/*
 * Tests the depot projects directly against the database. Each test sets a T_H2D_ table prefix,
 * feeds rows through update and reads them back with plain SQL through first, and the @After hook
 * drops every table with that prefix. The cases cover the per-server RMB ARPU query, accumulating
 * versus appending projects, how dimension values become columns and value-list tables, a failing
 * batch that keeps nothing, and XML escaping in chart data. first and drop are public static so
 * that other tests reuse them.
 */
package com.brivavex.stat.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.brivavex.stat.chart.AmLineChartData;
import com.brivavex.tools.dbpool.DataSourceManager;
import com.brivavex.tools.statistics.Dimension;
import com.brivavex.tools.statistics.StatData;
import com.brivavex.tools.statistics.depot.DepotRowData;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.After;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * The RMB ARPU query and the depot rules, on the projects with a test table prefix.
 */
public class DepotProjectTest {

	@After
	public void dropTables() throws Exception {
		drop("t_h2d_");
	}

	@Test
	public void arpuQueryPerServer() throws Exception {
		SavingRMBProject p = new SavingRMBProject();
		p.setTableNamePrefix("T_H2D_RMB");
		// Amounts are in fen: s1 gets 1999 + 1001 from user a and 3000 from user b, and s2 gets
		// 500 from user c.
		save(p, "a", "s1", "o1", 1999);
		save(p, "a", "s1", "o2", 1001);
		save(p, "b", "s1", "o3", 3000);
		save(p, "c", "s2", "o4", 500);
		Map<Map<String, String>, StatData> m = p.query("199901", new Dimension[] { new ServerDimension() }, null, null, null, false);
		assertEquals(2, m.size());
		// For s1: 3 recharges, 6000 fen = 60 rmb, 2 distinct users, so the ARPU is 60 / 2 = 30.0.
		assertEquals("3/60/2/30.0", show(m.get(key("server", "s1"))));
		assertEquals("1/5/1/5.0", show(m.get(key("server", "s2"))));
		ServerDimension s2 = new ServerDimension();
		s2.setValue("server", "s2");
		// Fixing the server value to s2 and adding UserDimension narrows the result to s2 and keys
		// each row by server, puser and player.
		m = p.query("199901", new Dimension[] { s2, new UserDimension() }, null, "rmb > 1", null, false);
		assertEquals(1, m.size());
		Map<String, String> k = key("server", "s2");
		k.put("puser", "c");
		k.put("player", "c1");
		assertEquals("1/5/1/5.0", show(m.get(k)));
		// A month with no rows gives an empty map.
		assertEquals(0, p.query("199902", new Dimension[] { new ServerDimension() }, null, null, null, false).size());
	}

	@Test
	public void accumulateAddsEqualKeysAppendAddsRowsEachMonthItsTable() throws Exception {
		SavingProject acc = new SavingProject();
		acc.setTableNamePrefix("T_H2D_SAV");
		acc.update(new DepotRowData[] { saving("199901", "s1", 5), saving("199901", "s1", 7), saving("199901", "s2", 1),
				saving("199902", "s1", 2) });
		String rows = "select group_concat(server, ':', savingnum, ':', amount order by id) from t_h2d_sav";
		// SavingProject adds rows with equal keys: the two s1 rows of 5 and 7 become one row with
		// savingnum 2 and amount 12, and the 199902 row goes to its own table.
		assertEquals("s1:2:12,s2:1:1", first(rows + "199901").replace(".0000", ""));
		assertEquals("s1:1:2", first(rows + "199902").replace(".0000", ""));
		PlayerActionProject app = new PlayerActionProject();
		app.setTableNamePrefix("T_H2D_ACT");
		for (int i = 0; i < 2; i++) {
			PlayerActionStatData d = new PlayerActionStatData();
			d.setValue("count", 1);
			app.update("199901", new Dimension[] { server("s1") }, d);
		}
		// PlayerActionProject appends, so the two identical updates stay two rows.
		assertEquals("2/2", first("select count(*), sum(`count`) from t_h2d_act199901").replace(".0000", ""));
	}

	@Test
	public void keyTakenByDimensionClassValuesListedFailedBatchWritesNothing() throws Exception {
		SavingProject p = new SavingProject();
		p.setTableNamePrefix("T_H2D_SAV");
		DateDimension other = new DateDimension();
		other.setValue("month", "199901");
		UserDimension u = new UserDimension();
		u.setValue("puser", "u1");
		SavingStatData d = new SavingStatData();
		d.setValue("amount", 3L);
		p.update("199901", new Dimension[] { u, other, server("s1") }, d);
		// Only the ServerDimension and UserDimension values appear: player was never set, and the
		// DateDimension month comes out null.
		assertEquals("s1/u1/null/null/3",
				first("select server, puser, player, month, amount from t_h2d_sav199901").replace(".0000", ""));
		assertEquals("s1", first("select group_concat(server) from t_h2d_savserver"));
		// group_concat over no month values yields NULL, which first prints as null.
		assertEquals("null", first("select group_concat(month) from t_h2d_savmonth"));
		try {
			// %200s pads s4 to 200 characters; the batch must fail and leave neither the s3 row
			// nor s3 in the server value table.
			p.update(new DepotRowData[] { saving("199901", "s3", 1), saving("199901", String.format("%200s", "s4"), 1) });
			fail();
		} catch (Exception e) {
			// nothing of the batch is kept
		}
		assertEquals("1/s1", first("select count(*), group_concat(server) from t_h2d_sav199901"));
		assertEquals("s1", first("select group_concat(server) from t_h2d_savserver"));
	}

	@Test
	public void chartXmlKeepsNamesWithMarkup() throws Exception {
		String xml = AmLineChartData.getDataXML(new String[] { "A&B<1>" }, new String[] { "it's \"x\"" },
				Collections.singletonList(new String[] { "3" }));
		Document d = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new java.io.StringReader(xml)));
		assertEquals("A&B<1>", d.getElementsByTagName("value").item(0).getTextContent());
		assertEquals("it's \"x\"", ((Element) d.getElementsByTagName("graph").item(0)).getAttribute("title"));
		assertEquals("3", d.getElementsByTagName("graph").item(0).getTextContent());
	}

	private static void save(SavingRMBProject p, String user, String server, String order, int fen) throws Exception {
		UserDimension u = new UserDimension();
		u.setValue("puser", user);
		u.setValue("player", user + "1");
		OrderDimension o = new OrderDimension();
		o.setValue("porder", order);
		SavingRMBStatData d = new SavingRMBStatData();
		d.setValue("savenum", 1);
		d.setValue("amount", fen * 10);
		// Converts fen to yuan as a float, so 1999 fen gives 19.99; the amount is ten times the
		// fen value.
		d.setValue("rmb", new Float(fen) / 100);
		p.update("199901", new Dimension[] { o, server(server), u }, d);
	}

	private static String show(StatData d) {
		return d.getValue("savenum") + "/" + d.getValue("rmb") + "/" + d.getValue("saveuser") + "/" + d.getValue("arpu");
	}

	private static DepotRowData saving(String month, String server, long amount) {
		DepotRowData r = new DepotRowData();
		SavingStatData d = new SavingStatData();
		d.setValue("savingnum", 1);
		d.setValue("amount", amount);
		r.ds = new Dimension[] { server(server) };
		r.yearMonth = month;
		r.data = d;
		return r;
	}

	private static ServerDimension server(String s) {
		ServerDimension d = new ServerDimension();
		d.setValue("server", s);
		return d;
	}

	private static Map<String, String> key(String g, String v) {
		Map<String, String> k = new HashMap<String, String>();
		k.put(g, v);
		return k;
	}

	/** The first row of the result, its columns joined by "/"; null when there is none. */
	public static String first(String sql) throws Exception {
		Connection con = DataSourceManager.getInstance().getConnection();
		try {
			ResultSet rs = con.createStatement().executeQuery(sql);
			if (!rs.next()) {
				return null;
			}
			StringBuilder sb = new StringBuilder();
			for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
				// A SQL NULL column is appended as the text null.
				sb.append(i > 1 ? "/" : "").append(rs.getString(i));
			}
			return sb.toString();
		} finally {
			con.close();
		}
	}

	/** Drops the tables whose names start with the prefix. */
	public static void drop(String prefix) throws Exception {
		Connection con = DataSourceManager.getInstance().getConnection();
		try {
			Statement st = con.createStatement();
			// The underscore is escaped so that t_h2d_ matches literally, not as a LIKE wildcard
			// for any one character.
			ResultSet rs = st.executeQuery("select table_name from information_schema.tables where table_schema = database()"
					+ " and table_name like '" + prefix.replace("_", "\\_") + "%'");
			List<String> l = new ArrayList<String>();
			while (rs.next()) {
				l.add(rs.getString(1));
			}
			// The names are collected first because running drop on the same Statement closes the
			// open ResultSet.
			for (String t : l) {
				st.executeUpdate("drop table `" + t + "`");
			}
		} finally {
			con.close();
		}
	}
}
