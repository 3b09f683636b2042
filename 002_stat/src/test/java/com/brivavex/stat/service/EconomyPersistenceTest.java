/*
 * Exercises the stat service managers directly on the database of the Spring context. It covers
 * the pay platform, pay medium and reason lookups with their caches, finding report rows by day,
 * period and server, and the aggregate queries over recharge, saving, expense and article rows.
 * cleanup runs before and after the class. It deletes rows keyed by servers S1/S2, rows whose
 * names start with "bt-", and the reason rows that reason had to create. The figure tests use the
 * window from 2001-02-03 00:00:00.001 to 2001-02-04 00:00:00.000, with rows placed inside and
 * outside it.
 */
package com.brivavex.stat.service;

import static org.junit.Assert.*;

import com.brivavex.stat.model.*;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.sql.DataSource;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Economy half of the 002 persistence: lookup caches, the report upsert lookups and the figures
 * of the saving, expense and article queries, through the Spring context on MariaDB. Rows use
 * servers 990001/990002 and days of 2001, and are removed afterwards.
 */
public class EconomyPersistenceTest {

	/**
	 * Used only as id values in the server and serverid columns; no server rows are created for
	 * them.
	 */
	static final long S1 = 990001L, S2 = 990002L;
	static ClassPathXmlApplicationContext ctx;
	static JdbcTemplate jdbc;

	@BeforeClass
	public static void start() {
		ctx = new ClassPathXmlApplicationContext("applicationContext.xml");
		jdbc = new JdbcTemplate(ctx.getBean("dataSource", DataSource.class));
		cleanup();
	}

	@AfterClass
	public static void stop() {
		cleanup();
		ctx.close();
	}

	/**
	 * Names of reasons that reason created because they were missing. These names do not start
	 * with "bt-", so cleanup deletes them by name from both reason tables.
	 */
	static final List<String> createdReasons = new ArrayList<String>();

	static void cleanup() {
		for (String name : createdReasons) {
			jdbc.update("delete from saving_reason where name=?", name);
			jdbc.update("delete from expense_reason where name=?", name);
		}
		for (String t : new String[] { "saving_yuanbao", "player_saving", "player_expense", "economy_day_report",
				"economy_week_report", "economy_month_report", "expense_saving_report", "user_loss_week_report" }) {
			jdbc.update("delete from " + t + " where serverid in (?,?)", S1, S2);
		}
		for (String t : new String[] { "server_report", "day_economy_data", "article_stat" }) {
			jdbc.update("delete from " + t + " where server in (?,?)", S1, S2);
		}
		for (String t : new String[] { "pay_platform", "pay_medium", "expense_reason", "saving_reason" }) {
			jdbc.update("delete from " + t + " where name like 'bt-%'");
		}
	}

	static Date at(String s) throws Exception {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").parse(s);
	}

	@Test
	public void lookupsByNameAndIdGoThroughCachesAndTables() {
		PayPlatformManager ppm = PayPlatformManager.getInstance();
		PayPlatform p = new PayPlatform();
		p.setName("bt-platform");
		// createPayPlatform hands back the object it was given, and a lookup by name then returns
		// that very instance.
		assertSame(p, ppm.createPayPlatform(p));
		assertSame(p, ppm.getPayPlatform("bt-platform"));
		PayPlatform again = new PayPlatform();
		again.setName("bt-platform");
		// A second platform with an existing name yields null instead of a new row.
		assertNull("a second platform of that name is refused", ppm.createPayPlatform(again));
		ppm.updatePayPlatform(p);
		PayPlatform byName = ppm.getPayPlatform("bt-platform");
		// After an update, the next name lookup returns a different object with the same id, read
		// again from the table.
		assertNotSame("evicted, so read from the table", p, byName);
		assertEquals(p.getId(), byName.getId());
		ppm.updatePayPlatform(byName);
		assertEquals("bt-platform", ppm.getPayPlatform(p.getId().longValue()).getName());

		PayMediumManager pmm = PayMediumManager.getInstance();
		PayMedium m = new PayMedium();
		m.setName("bt-medium");
		m.setPlatformid(p.getId());
		pmm.createPayMedium(m);
		pmm.updatePayMedium(m);
		assertEquals(p.getId(), pmm.getPayMedium(m.getId().longValue()).getPlatformid());
		assertEquals(m.getId(), pmm.getPayMedium("bt-medium").getId());

		SavingReasonManager srm = SavingReasonManager.getInstance();
		SavingReason sr = srm.createSavingReason(new SavingReason("bt-saving"));
		srm.updateSavingReason(sr);
		// getTypeIds keeps the order of the names it is given and returns -1 for a name with no
		// row.
		assertTrue(Arrays.equals(new long[] { -1, sr.getId() }, srm.getTypeIds(new String[] { "bt-none", "bt-saving" })));
		ExpenseReasonManager erm = ExpenseReasonManager.getInstance();
		ExpenseReason er = erm.createExpenseReason(new ExpenseReason("bt-expense"));
		erm.updateExpenseReason(er);
		assertEquals(er.getId(), erm.getExpenseReason("bt-expense").getId());
		// After deleteExpenseReason, a lookup by the name finds nothing.
		erm.deleteExpenseReason(er.getId());
		assertNull(erm.getExpenseReason("bt-expense"));
	}

	@Test
	public void aRenameFreesTheOldNameInTheCaches() {
		PayPlatformManager ppm = PayPlatformManager.getInstance();
		PayPlatform p = new PayPlatform();
		p.setName("bt-old");
		ppm.createPayPlatform(p);
		p.setName("bt-renamed");
		ppm.updatePayPlatform(p);
		assertNull(ppm.getPayPlatform("bt-old"));
		PayMediumManager pmm = PayMediumManager.getInstance();
		PayMedium m = new PayMedium();
		m.setName("bt-old");
		m.setPlatformid(p.getId());
		pmm.createPayMedium(m);
		m.setName("bt-renamed");
		pmm.updatePayMedium(m);
		assertNull(pmm.getPayMedium("bt-old"));
		SavingReasonManager srm = SavingReasonManager.getInstance();
		SavingReason sr = srm.createSavingReason(new SavingReason("bt-old"));
		sr.setName("bt-renamed");
		srm.updateSavingReason(sr);
		assertNull(srm.getSavingReason("bt-old"));
		ExpenseReasonManager erm = ExpenseReasonManager.getInstance();
		ExpenseReason er = erm.createExpenseReason(new ExpenseReason("bt-old"));
		er.setName("bt-renamed");
		erm.updateExpenseReason(er);
		assertNotNull("the old name can be taken again", erm.createExpenseReason(new ExpenseReason("bt-old")));
	}

	@Test
	public void reportsFindTheirRowByDayOrPeriodAndServer() throws Exception {
		// The rows are saved at 15:30 but looked up by that day's midnight, so matching goes by
		// calendar day rather than by exact time.
		Date day = at("2001-02-03 15:30:00.000"), midnight = at("2001-02-03 00:00:00.000");
		EconomyDayReportManager edm = EconomyDayReportManager.getInstance();
		EconomyDayReport ed = new EconomyDayReport();
		ed.setStatday(day);
		ed.setServerid(S1);
		edm.updateEconomyDayReport(ed);
		assertEquals(ed.getId(), edm.getEconomyDayReport(midnight, S1).getId());
		assertNull(edm.getEconomyDayReport(midnight, S2));
		// Midnight of the next day does not match the row stored for 2001-02-03.
		assertNull(edm.getEconomyDayReport(at("2001-02-04 00:00:00.000"), S1));

		EconomyWeekReportManager ewm = EconomyWeekReportManager.getInstance();
		EconomyWeekReport ew = new EconomyWeekReport();
		// Weeks are written as the year followed by a two-digit week number, so 200105 is week 5
		// of 2001; months follow the same pattern.
		ew.setStatweek(200105L);
		ew.setServerid(S1);
		ewm.updateEconomyWeekReport(ew);
		assertEquals(ew.getId(), ewm.getEconomyWeekReport(200105, S1).getId());
		assertNull(ewm.getEconomyWeekReport(200106, S1));
		// The range 200104 to 200106 includes its ends and picks up the single row of week 200105.
		assertEquals(1, ewm.getEconomyWeekReportsByStatWeek(200104, 200106).size());

		EconomyMonthReportManager emm = EconomyMonthReportManager.getInstance();
		EconomyMonthReport em = new EconomyMonthReport();
		em.setStatmonth(200102L);
		em.setServerid(S2);
		emm.updateEconomyMonthReport(em);
		assertEquals(em.getId(), emm.getEconomyMonthReport(200102, S2).getId());
		assertNull(emm.getEconomyMonthReport(200102, S1));
		// The month range 200101 to 200103 finds the February row.
		assertEquals(1, emm.getEconomyMonthReportsByStatWeek(200101, 200103).size());

		ExpenseSavingReport es = new ExpenseSavingReport();
		es.setStatdate(day);
		es.setServerid(S1);
		ExpenseSavingReportManager.getInstance().updateExpenseSavingReport(es);
		assertEquals(es.getId(), ExpenseSavingReportManager.getInstance().getExpenseSavingReport(midnight, S1).getId());

		ServerReport sr = new ServerReport();
		sr.setCreatedate(day);
		sr.setServer(S2);
		ServerReportManager.getInstance().updateServerReport(sr);
		assertEquals(sr.getId(), ServerReportManager.getInstance().getServerReport(midnight, S2).getId());

		UserLossWeekReportManager ulm = UserLossWeekReportManager.getInstance();
		// Only the date, the server and the last four constructor values take part in the lookup
		// below; the 5 and the 2 do not. Changing the 10 to 11 finds nothing.
		UserLossWeekReport ul = new UserLossWeekReport(day, 5L, 2L, 10L, 1L, S1, 7L, 8L);
		ulm.updateUserLossWeekReport(ul);
		assertEquals(ul.getId(), ulm.getUserLossWeekReport(midnight, S1, 10L, 1L, 7L, 8L).getId());
		assertNull(ulm.getUserLossWeekReport(midnight, S1, 11L, 1L, 7L, 8L));

		DayEconomyDataManager dem = DayEconomyDataManager.getInstance();
		// The count is taken before the insert, so rows already in the table do not affect the
		// check that one row was added.
		int before = dem.getCount();
		DayEconomyData de = new DayEconomyData();
		de.setCreatedate(day);
		de.setServer(S2);
		dem.updateDayEconomyData(de);
		assertEquals(before + 1, dem.getCount());
		assertEquals(de.getId(), dem.getDayEconomyData(midnight, S2).getId());
	}

	/**
	 * Derives the player id as user*10 and rmb as yuanbao/10, so orders 100 and 700 store rmb 10
	 * and 70.
	 */
	static SavingYuanbao recharge(String order, long user, long server, long yuanbao, long level, long first,
			long succ, String time, String regtime) throws Exception {
		SavingYuanbao sy = new SavingYuanbao();
		sy.setOrderno(order);
		sy.setUserid(user);
		sy.setPlayerid(user * 10);
		sy.setServerid(server);
		sy.setYuanbao(yuanbao);
		sy.setRmb(yuanbao / 10);
		sy.setNowlevel(level);
		sy.setFirstsaving(first);
		sy.setSucc(succ);
		sy.setCreatetime(at(time));
		sy.setRegtime(at(regtime));
		return SavingYuanbaoManager.getInstance().createSavingYuanbao(sy);
	}

	@Test
	public void rechargeFiguresCountSuccessfulOrdersOfTheWindow() throws Exception {
		SavingYuanbaoManager sym = SavingYuanbaoManager.getInstance();
		// Row counts are compared relative to the count before the test, because the table may
		// already hold other rows.
		int rows = sym.getSavingYuanbaoDAO().getRowNum();
		recharge("bt-o1", 1, S1, 100, 10, 1, 1, "2001-02-03 10:00:00.000", "2001-02-03 09:00:00.000");
		recharge("bt-o2", 1, S1, 50, 20, 0, 1, "2001-02-03 11:00:00.000", "2001-02-03 09:00:00.000");
		recharge("bt-o3", 2, S1, 200, 30, 0, 1, "2001-02-03 12:00:00.000", "2000-01-01 00:00:00.000");
		recharge("bt-o4", 3, S1, 900, 40, 1, 0, "2001-02-03 12:00:00.000", "2000-01-01 00:00:00.000");
		recharge("bt-o5", 4, S1, 700, 50, 1, 1, "2001-02-04 00:00:00.000", "2000-01-01 00:00:00.000");
		recharge("bt-o6", 5, S2, 400, 60, 1, 1, "2001-02-03 12:00:00.000", "2000-01-01 00:00:00.000");
		assertEquals(rows + 6, sym.getSavingYuanbaoDAO().getRowNum());
		assertEquals(Long.valueOf(50), sym.getSavingYuanbao("bt-o2").getYuanbao());
		assertNull(sym.getSavingYuanbao("bt-none"));

		Date start = at("2001-02-03 00:00:00.001"), end = at("2001-02-04 00:00:00.000");
		// The successful S1 orders in the window are o1 100, o2 50, o3 200 and o5 700, which is
		// 1050. o5 falls exactly on the closing midnight and is included. o4 (succ 0) and o6
		// (server S2) are excluded.
		assertEquals(1050, sym.getSavingYuanbaoAmount(S1, start, end));
		// Each order's rmb is a tenth of its yuanbao: 10+5+20+70=105.
		assertEquals(105, sym.getSavingRmbAmount(S1, start, end));
		// Users 1, 2 and 4 paid; user 1's two orders count once.
		assertEquals(3, sym.getSavingYuanbaoUsernum(S1, start, end));
		// User 1 counts once, with level 20 rather than 10, alongside 30 and 50.
		assertEquals((20 + 30 + 50) / 3f, sym.getSavingYuanbaoUserAvgLevel(S1, start, end), 0.01);
		// Only o1 (level 10) and o5 (level 50) are first savings among the counted orders, giving
		// an average of 30.
		assertEquals((10 + 50) / 2f, sym.getFirstSavingYuanbaoUserAvgLevel(S1, start, end), 0.01);
		// Only user 1 registered inside the window, so its orders 100+50=150 are the new-user
		// amount.
		assertEquals(150, sym.getNewUserSavingYuanbaoAmount(S1, start, end));
		assertEquals(1050, sym.getSavingYuanbaoTotal(S1));
		assertEquals(0, sym.getSavingYuanbaoAmount(S1, at("2001-03-01 00:00:00.001"), at("2001-03-02 00:00:00.000")));
	}

	/**
	 * Returns the id of the named saving or expense reason. The reason is created only when
	 * missing, and its name is then remembered for cleanup.
	 */
	static long reason(boolean saving, String name) {
		if (saving) {
			SavingReason r = SavingReasonManager.getInstance().getSavingReason(name);
			if (r != null) return r.getId();
			createdReasons.add(name);
			return SavingReasonManager.getInstance().createSavingReason(new SavingReason(name)).getId();
		}
		ExpenseReason r = ExpenseReasonManager.getInstance().getExpenseReason(name);
		if (r != null) return r.getId();
		createdReasons.add(name);
		return ExpenseReasonManager.getInstance().createExpenseReason(new ExpenseReason(name)).getId();
	}

	static PlayerExpense expense(long user, long reason, long currency, long amount, long level, long first, String time)
			throws Exception {
		PlayerExpense pe = new PlayerExpense();
		pe.setUserid(user);
		pe.setPlayerid(user * 10);
		pe.setServerid(S1);
		pe.setReasonid(reason);
		pe.setCurrencytype(currency);
		pe.setAmount(amount);
		pe.setNowlevel(level);
		pe.setFirstexpense(first);
		pe.setCreatetime(at(time));
		pe.setRegtime(at("2000-01-01 00:00:00.000"));
		return pe;
	}

	@Test
	public void queuedSavingAndExpenseRowsFeedTheEconomyFigures() throws Exception {
		PlayerExpenseManager pem = PlayerExpenseManager.getInstance();
		PlayerSavingManager psm = PlayerSavingManager.getInstance();
		// Reason names come from the ExpenseReason constant arrays. The figures below show that
		// the GAME_RECYCLE entry counts as recycle spending.
		long shop = reason(false, ExpenseReason.GAME_RECYCLE[0]), deal = reason(false, ExpenseReason.PLAYER_EXCHANGE[2]);
		// addNewPlayerExpense and addNewPlayerSaving are followed by polling below, because the
		// rows are read back only after the loop sees the expected totals.
		pem.addNewPlayerExpense(expense(11, shop, 0, 30, 10, 1, "2001-02-03 10:00:00.000"));
		pem.addNewPlayerExpense(expense(12, deal, 0, 70, 20, 0, "2001-02-03 11:00:00.000"));
		pem.addNewPlayerExpense(expense(12, shop, 2, 5, 20, 0, "2001-02-03 11:00:00.000"));
		pem.addNewPlayerExpense(expense(11, shop, 0, 8, 10, 0, "2001-02-05 11:00:00.000"));
		PlayerSaving circ = new PlayerSaving(), prod = new PlayerSaving();
		for (PlayerSaving ps : new PlayerSaving[] { circ, prod }) {
			ps.setServerid(S1);
			ps.setCurrencytype(2L);
			ps.setCreatetime(at("2001-02-03 10:00:00.000"));
		}
		circ.setUserid(11L);
		circ.setPlayerid(110L);
		circ.setReasonid(reason(true, SavingReason.CIRCULATE[1]));
		circ.setAmount(40L);
		prod.setUserid(12L);
		prod.setPlayerid(120L);
		prod.setReasonid(reason(true, SavingReason.GAME_PRODUCE[2]));
		prod.setAmount(60L);
		psm.addNewPlayerSaving(circ);
		psm.addNewPlayerSaving(prod);

		Date start = at("2001-02-03 00:00:00.001"), end = at("2001-02-04 00:00:00.000");
		// Waits up to five seconds until the currency-0 expenses up to 2001-02-06 reach
		// 30+70+8=108 and the game produce amount reaches 60.
		for (int i = 0; i < 50 && (pem.getExpenseAmount(start, at("2001-02-06 00:00:00.000"), S1, 0) < 108
				|| psm.getGameProduceAmount(start, end, S1, 2) < 60); i++) {
			Thread.sleep(100);
		}
		// Currency 0 inside the window is 30+70=100. The 8 on 2001-02-05 falls outside it, and the
		// 5 is in currency 2.
		assertEquals(100, pem.getExpenseAmount(start, end, S1, 0));
		// Only the shop reason counts as recycle: 30 in currency 0 and 5 in currency 2.
		assertEquals(30, pem.getRecycleAmount(start, end, S1, 0));
		assertEquals(5, pem.getRecycleAmount(start, end, S1, 2));
		assertEquals(2, pem.getExpenseUserNum(start, end, S1, 0));
		assertEquals(2, pem.getExpensePlayerNum(start, end, S1, 0));
		assertEquals(0, pem.getExpenseNewUserNum(start, end, S1, 0));
		assertEquals(2, pem.getExpenseOldUserNum(start, end, S1, 0));
		// The users' levels are 10 and 20, averaging 15. Only user 11 has a first expense, at
		// level 10.
		assertEquals(15f, pem.getExpenseUserAvgLevel(start, end, S1, 0), 0.01);
		assertEquals(10f, pem.getFirstExpenseUserAvgLevel(start, end, S1, 0), 0.01);
		// The first argument is the day from which later spending is looked for; user 11's spend
		// of 8 on 2001-02-05 lies after it.
		assertEquals("user 11 spent again after the window", 1, pem.getNoExpenseOldUserNum(end, start, end, S1, 0));
		assertEquals("no user of these rows logged in before the window", 0, pem.getNologinExpenseOldUserNum(end, start, end, 0));

		assertEquals(40, psm.getCirculateAmount(start, end, S1, 2));
		assertEquals(1, psm.getCirculatePlayerNum(start, end, S1, 2));
		assertEquals(60, psm.getGameProduceAmount(start, end, S1, 2));
		assertEquals(0, psm.getGameProduceAmount(start, end, S1, 0));
	}

	@Test
	public void articlePurchaseFigures() throws Exception {
		ArticleStatManager asm = ArticleStatManager.getInstance();
		// Each row holds name, level, count and expense; the price stored is expense divided by
		// count.
		String[][] buys = { { "bt-sword", "10", "2", "20" }, { "bt-sword", "10", "1", "10" }, { "bt-shield", "30", "1", "50" } };
		for (String[] b : buys) {
			ArticleStat as = new ArticleStat();
			as.setName(b[0]);
			as.setNowlevel(Long.valueOf(b[1]));
			as.setCount(Long.valueOf(b[2]));
			as.setExpense(Long.valueOf(b[3]));
			as.setPrice(Long.valueOf(b[3]) / Long.valueOf(b[2]));
			as.setCurrencytype(0L);
			as.setServer(S2);
			as.setBuytime(at("2001-02-03 10:00:00.000"));
			// A lookup by the new id returns the very instance that was created.
			assertSame(as, asm.getArticleStat(asm.createArticleStat(as).getId()));
		}
		Date start = at("2001-02-03 00:00:00.001"), end = at("2001-02-04 00:00:00.000");
		assertEquals(Arrays.asList("bt-shield", "bt-sword"), asm.getSortedArticles(start, end, 0, S2));
		// Figures for the sword: count 2+1=3 and expense 20+10=30, so the average price is 10.
		// Both buys were at level 10, so that level maps to 3.
		assertEquals(3, asm.getBuyCount("bt-sword", start, end, 0, S2));
		assertEquals(30, asm.getBuyExpense("bt-sword", start, end, 0, S2));
		assertEquals(10f, asm.getBuyAvgPrice("bt-sword", start, end, 0, S2), 0.01);
		HashMap<Integer, Long> levels = asm.getBuyLevelMap("bt-sword", start, end, 0, S2);
		assertEquals(Long.valueOf(3), levels.get(10));
		// No buys exist in currency 1, so the count is zero.
		assertEquals(0, asm.getBuyCount("bt-sword", start, end, 1, S2));
	}
}
