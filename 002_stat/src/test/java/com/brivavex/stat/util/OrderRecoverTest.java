/*
 * Checks the order recovery task end to end, using the Spring context and its database. One order
 * is fed to SavingRMBStater directly, then an order file listing it and a second order is written,
 * and the task bean is run. The stat tables are then polled until both orders appear with one save
 * each. start() records which directories it has to create for the file, so that stop() removes
 * only those, together with every rt- row the run left in the stat tables.
 */
package com.brivavex.stat.util;

import static org.junit.Assert.assertEquals;

import com.brivavex.stat.SavingRMBStater;
import com.brivavex.stat.model.SavingYuanbaoFlow;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;

import javax.sql.DataSource;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * J19: the order recovery task feeds the orders of the order file that the RMB depot lacks to
 * SavingRMBStater, and only those. Orders "rt-ord1"/"rt-ord2" of November 2002.
 */
public class OrderRecoverTest {

	/**
	 * The test writes its order file here; start() creates any missing parent directories and
	 * stop() deletes the file.
	 */
	static final File ORDERS = new File("/home/game/resin/temp/allorder.txt");

	ClassPathXmlApplicationContext ctx;
	JdbcTemplate jdbc;
	/**
	 * Topmost ancestor of the file that did not exist before start(), or null when the parent
	 * already existed; stop() deletes directories up to this one and no further.
	 */
	File created;

	@Before
	public void start() {
		ctx = new ClassPathXmlApplicationContext("applicationContext.xml");
		jdbc = new JdbcTemplate(ctx.getBean("dataSource", DataSource.class));
		for (File f = ORDERS.getParentFile(); !f.exists(); f = f.getParentFile()) {
			created = f;
		}
		ORDERS.getParentFile().mkdirs();
	}

	@After
	public void stop() throws Exception {
		ORDERS.delete();
		// Walks up from the parent and stops at the first directory that existed before, so
		// directories that were already there are left alone; when created is null, no directory
		// is deleted.
		for (File f = ORDERS.getParentFile(); created != null && !f.equals(created.getParentFile()); f = f.getParentFile()) {
			f.delete();
		}
		for (String g : new String[] { "porder", "puser", "player", "server" }) {
			delete("stat_savingrmb" + g, g);
		}
		delete("stat_savingrmb200211", "porder");
		ctx.close();
	}

	/**
	 * Exceptions are swallowed so that cleanup goes on for the other tables when one of them was
	 * never created.
	 */
	void delete(String table, String column) {
		try {
			jdbc.update("delete from " + table + " where " + column + " like 'rt-%'");
		} catch (Exception e) {
			// the depot made no such table
		}
	}

	static SavingYuanbaoFlow flow(String order, long yuanbao) throws Exception {
		SavingYuanbaoFlow f = new SavingYuanbaoFlow();
		f.setPlayername("rt-p1");
		f.setUsername("rt-u1");
		f.setServer("rt-s1");
		f.setLevel(12);
		f.setCareer("武士");
		f.setPolcamp("蜀");
		f.setMap("长安");
		f.setGang("rt-gang");
		f.setChannel("rt-ch");
		f.setChannelname("渠道");
		f.setChannelitem("rt-ci");
		f.setChannelitemname("子渠道");
		f.setPlatform("神州行");
		f.setMedium("卡");
		f.setOrder(order);
		f.setAmount(yuanbao);
		// The cast binds before the division, so 100 yuanbao gives 10 rmb and 50 gives 5.
		f.setRmb((int) yuanbao / 10);
		f.setSucc(true);
		f.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2002-11-05 10:00").getTime());
		return f;
	}

	String poll(String sql, String expected) throws Exception {
		String s = null;
		// At most 100 tries 100 ms apart, about ten seconds. The last value read, possibly null,
		// is returned, so a timeout shows up as a failed assertEquals with the actual value.
		for (int i = 0; i < 100 && !expected.equals(s); i++) {
			Thread.sleep(100);
			try {
				s = jdbc.queryForObject(sql, String.class);
			} catch (Exception e) {
				// the table is not there yet
			}
		}
		return s;
	}

	@Test
	public void onlyTheOrderTheDepotLacksIsFed() throws Exception {
		SavingRMBStater.getInstance().addFlow(flow("rt-ord1", 100));
		String porders = "select group_concat(porder order by porder) from stat_savingrmbporder where porder like 'rt-ord%'";
		assertEquals("rt-ord1", poll(porders, "rt-ord1"));
		FileOutputStream out = new FileOutputStream(ORDERS);
		out.write(("[2002-11-05 10:00:00] [INFO] " + flow("rt-ord1", 100).toLogString() + "\n[2002-11-05 10:00:00] [INFO] "
				+ flow("rt-ord2", 50).toLogString() + "\n").getBytes("UTF-8"));
		out.close();

		ctx.getBean("orderRecoverTask", Runnable.class).run();
		assertEquals("rt-ord1,rt-ord2", poll(porders, "rt-ord1,rt-ord2"));
		Thread.sleep(1500);
		// A save count of 1 and an amount of 100 for rt-ord1 show the task did not feed it a
		// second time. The month table is not polled, hence the sleep before this query.
		assertEquals("rt-ord1:1:100,rt-ord2:1:50", jdbc.queryForObject("select group_concat(concat_ws(':',porder,round(savenum),round(amount))"
				+ " order by porder) from stat_savingrmb200211 where porder like 'rt-ord%'", String.class));
	}
}
