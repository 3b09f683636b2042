/*
 * Checks the stater pipeline end to end. Flows given to addFlow are written into month tables
 * asynchronously, so the assertions poll the database until the expected rows appear. stop must
 * also end each stater's worker thread. Every table prefix begins with t_h2d_, so the @After
 * cleanup drops all the tables the tests created.
 */
package com.brivavex.stat;

import static com.brivavex.stat.core.DepotProjectTest.drop;
import static com.brivavex.stat.core.DepotProjectTest.first;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.brivavex.stat.model.ArticleBornFlow;
import com.brivavex.stat.model.PlayerActionFlow;
import com.brivavex.tools.text.DateUtil;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * J16: flows handed to a stater's addFlow become rows of its project's month table.
 */
public class StaterDepotTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * 1999-01-15 10:00:00, so rows go to the 199901 tables with day 15 and hour 10.
	 */
	private final long time = DateUtil.parseDate("19990115_10:00:00", "yyyyMMdd_HH:mm:ss").getTime();

	@After
	public void dropTables() throws Exception {
		drop("t_h2d_");
	}

	@Test
	public void flowsBecomeRowsAddedForEqualKeysAppendedForPlayerAction() throws Exception {
		ArticleBornStater born = new ArticleBornStater();
		born.project.setTableNamePrefix("T_H2D_AB");
		born.setQueueFile(tmp.getRoot() + "/born.queue");
		born.initialize();
		PlayerActionStater action = new PlayerActionStater();
		action.project.setTableNamePrefix("T_H2D_PA");
		action.setQueueFile(tmp.getRoot() + "/action.queue");
		action.initialize();
		try {
			for (int i = 0; i < 2; i++) {
				born.addFlow(bornFlow());
				action.addFlow(actionFlow());
			}
			// Two identical born flows of count 3 merge into one row with count 6, and level 37
			// shows as range 3; the poll waits for the prefix 1/6/ because an earlier read may see
			// only the first flow.
			assertEquals("1/6/15/10/血瓶/3/false", poll("select count(*), sum(`count`), max(day), max(hour), max(articlename),"
					+ " max(levelrange), max(bind) from t_h2d_ab199901", "1/6/"));
			assertEquals("血瓶", first("select group_concat(articlename) from t_h2d_abarticlename"));
			// Action flows are appended instead: two rows of count 1, with amounts 7 + 7 = 14.
			assertEquals("2/2/14/挖矿", poll("select count(*), sum(`count`), sum(amount), max(actionname) from t_h2d_pa199901",
					"2/"));
		} finally {
			born.stop();
			action.stop();
		}
	}

	@Test(timeout = 20000)
	public void stopEndsTheWorkerOfRecycleAndExpense() throws Exception {
		ArticleRecycleStater recycle = new ArticleRecycleStater();
		recycle.setQueueFile(tmp.getRoot() + "/recycle.queue");
		recycle.initialize();
		ExpenseStater expense = new ExpenseStater();
		expense.setQueueFile(tmp.getRoot() + "/expense.queue");
		expense.initialize();
		// No flows are added, so stop must end workers that are idle in their loops.
		Thread.sleep(500); // the workers are in their loops
		recycle.stop();
		expense.stop();
		// The bounded joins keep a hung worker from blocking the test before the assertion.
		recycle.getThread().join(5000);
		expense.getThread().join(5000);
		assertFalse(recycle.getThread().isAlive() || expense.getThread().isAlive());
	}

	/** Waits (at most 15 s) until the query's first row (".0000" dropped) starts with the text; that row. */
	private static String poll(String sql, String start) throws Exception {
		String s = null;
		// At most 150 tries 100 ms apart. The last read is returned even if it never matched, so
		// assertEquals shows what the table actually held.
		for (int i = 0; i < 150 && (s == null || !s.startsWith(start)); i++) {
			Thread.sleep(100);
			try {
				// Dropping .0000 lets a decimal sum such as 6.0000 compare as 6.
				s = first(sql).replace(".0000", "");
			} catch (Exception e) {
				// the table is not there yet
			}
		}
		return s;
	}

	private ArticleBornFlow bornFlow() {
		ArticleBornFlow f = new ArticleBornFlow();
		f.setUsername("u1");
		f.setPlayername("p1");
		f.setNowlevel(37);
		f.setServer("s1");
		f.setCareer("武士");
		f.setPolcamp("蜀");
		f.setMap("长安");
		f.setArticlename("血瓶");
		f.setSort("药品");
		f.setSubsort("");
		f.setColor("白");
		f.setMaterial("");
		f.setBornreason("打怪");
		f.setCount(3);
		f.setCreatetime(time);
		return f;
	}

	private PlayerActionFlow actionFlow() {
		PlayerActionFlow f = new PlayerActionFlow();
		f.setUsername("u1");
		f.setPlayername("p1");
		f.setServer("s1");
		f.setPolcamp("蜀");
		f.setActiontype("采集");
		f.setActionname("挖矿");
		f.setAmount(7);
		f.setTime(time);
		return f;
	}
}
