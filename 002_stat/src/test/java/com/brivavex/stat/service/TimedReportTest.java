/*
 * Builds one small data set through the service managers in setup, then runs the timed report
 * tasks and checks the rows they write. The data covers two servers, three channel items in two
 * channels, three users, four players, and their sessions, level-ups, recharges and spends on
 * 2002-10-08/09. The tests check the day, week, month, user-player and user-loss tables, as well
 * as the task count of the Spring scheduler and the per-channel counts of RegisterTransStat. login
 * updates the user's counters and writes a login row, and session adds the matching logout row.
 * All tests read this shared static data, and the day test also adds a login of its own.
 */
package com.brivavex.stat.service;

import static org.junit.Assert.*;

import com.brivavex.stat.channel.RegisterTransStat;
import com.brivavex.stat.model.*;
import com.brivavex.tools.text.DateUtil;
import com.brivavex.tools.timer.Executable;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import javax.sql.DataSource;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.scheduling.config.ScheduledTaskRegistrar;

/**
 * J17/J20: the timed report tasks as the Spring context schedules them, their day, week and month
 * windows and argument forms, the rerun updating its rows, and RegisterTransStat. Rows use names
 * starting "rt-", the days 2002-10-08/09, week 200241, month 200210 and weeks 202651..202701.
 */
public class TimedReportTest {

	static ClassPathXmlApplicationContext ctx;
	static JdbcTemplate jdbc;
	/**
	 * Ids of rt-s1 and rt-s2, stored in the server and serverid columns of the data and report
	 * rows.
	 */
	static long s1, s2;
	static UserStat u1, u2, u3;
	static PlayerStat p1, p2, p3, p4;
	/**
	 * Set only when the expense helper had to create the recycle reason, so cleanup deletes that
	 * reason and no reason that already existed.
	 */
	static ExpenseReason createdReason;

	@BeforeClass
	public static void start() throws Exception {
		ctx = new ClassPathXmlApplicationContext("applicationContext.xml");
		jdbc = new JdbcTemplate(ctx.getBean("dataSource", DataSource.class));
		cleanup();
		feed();
	}

	@AfterClass
	public static void stop() throws Exception {
		Thread.sleep(2500); // the user writer thread saves its changed users every 2 s
		cleanup();
		ctx.close();
	}

	static void cleanup() {
		// Per-server rows are deleted by the ids of the rt- servers, so this must run before the
		// server rows themselves are deleted further down.
		for (Long sid : jdbc.queryForList("select id from server where name like 'rt-%'", Long.class)) {
			for (String t : new String[] { "playerlogin", "playerlogout", "saving_yuanbao", "player_expense" }) {
				jdbc.update("delete from " + t + " where serverid=?", sid);
			}
			jdbc.update("delete from playerstat where server=?", sid);
			jdbc.update("delete from playerlevelup where server=?", sid);
		}
		jdbc.update("delete from server_report where createdate between '2002-10-08' and '2002-10-09'");
		jdbc.update("delete from economy_day_report where statday between '2002-10-08' and '2002-10-09'");
		jdbc.update("delete from economy_week_report where statweek=200241 or statweek between 202651 and 202701");
		jdbc.update("delete from economy_month_report where statmonth=200210");
		jdbc.update("delete from userplayerdayreport where statdate between '2002-10-08' and '2002-10-09'");
		jdbc.update("delete from user_loss_week_report where statdate='2002-11-18'");
		jdbc.update("delete from userstat where username like 'rt-%'");
		if (createdReason != null) {
			jdbc.update("delete from expense_reason where id=?", createdReason.getId());
		}
		for (String t : new String[] { "server", "channel", "channelitem" }) {
			jdbc.update("delete from " + t + " where name like 'rt-%'");
		}
	}

	static Date at(String s) throws Exception {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(s);
	}

	/** Two servers, three users in two channels, four players; logins, level-ups, recharges, spends. */
	static void feed() throws Exception {
		s1 = server("rt-s1");
		s2 = server("rt-s2");
		// c1 and c2 share channel rt-ch1 with different items, because channel reuses an existing
		// channel by key.
		long[] c1 = channel("rt-ch1", "rt-ci1"), c2 = channel("rt-ch1", "rt-ci2"), c3 = channel("rt-ch2", "rt-ci3");
		u1 = user("rt-u1", "2002-10-08 08:00:00", c1);
		u2 = user("rt-u2", "2002-10-08 09:00:00", c2);
		u3 = user("rt-u3", "2002-10-09 10:00:00", c3);
		p1 = player(u1, "rt-p1", s1, 1, "2002-10-08 08:10:00");
		p2 = player(u2, "rt-p2", s1, 2, "2002-10-08 09:10:00");
		p3 = player(u2, "rt-p3", s2, 1, "2002-10-08 09:20:00");
		p4 = player(u3, "rt-p4", s2, 2, "2002-10-09 10:10:00");
		// Online time on 2002-10-08 is 3600+3600 for p1, 1800 for p2 and 600 for p3. On 2002-10-09
		// it is 3600 each for p4 and p1.
		session(u1, p1, "2002-10-08 10:00:00", "2002-10-08 11:00:00", 3600);
		session(u1, p1, "2002-10-08 14:00:00", "2002-10-08 15:00:00", 3600);
		session(u2, p2, "2002-10-08 11:00:00", "2002-10-08 11:30:00", 1800);
		session(u2, p3, "2002-10-08 12:00:00", "2002-10-08 12:10:00", 600);
		session(u3, p4, "2002-10-09 11:00:00", "2002-10-09 12:00:00", 3600);
		session(u1, p1, "2002-10-09 09:00:00", "2002-10-09 10:00:00", 3600);
		// p1 climbs through levels 2 to 5 at 10:12, 10:13, 10:14 and 10:15 on 2002-10-08.
		for (int l = 2; l <= 5; l++) {
			levelup(u1, p1, l, "2002-10-08 10:1" + l + ":00");
		}
		levelup(u2, p2, 2, "2002-10-08 11:10:00");
		levelup(u3, p4, 3, "2002-10-09 11:20:00");
		recharge(u1, p1, "rt-o1", 100, "2002-10-08 13:00:00");
		recharge(u2, p3, "rt-o2", 50, "2002-10-08 12:05:00");
		recharge(u1, p1, "rt-o3", 200, "2002-10-09 09:30:00");
		expense(u1, p1, 60, "2002-10-08 14:20:00");
		expense(u2, p3, 30, "2002-10-08 12:08:00");
		expense(u1, p1, 80, "2002-10-09 09:40:00");
		Thread.sleep(1500);
	}

	@Test
	public void theSchedulerRunsEachTaskWithItsArgumentsForYesterday() throws Exception {
		int tasks = 0;
		// Adds up the cron tasks of every scheduled task registrar in the context.
		for (ScheduledTaskRegistrar r : ctx.getBeansOfType(ScheduledTaskRegistrar.class).values()) {
			tasks += r.getCronTaskList().size();
		}
		assertEquals("eleven reports, the server report from logs and the order recovery", 13, tasks);
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DAY_OF_YEAR, -1);
		String yesterday = DateUtil.formatDate(cal.getTime(), "yyyy-MM-dd");
		// Notes the highest existing id, so only the row the run adds is counted and then deleted.
		long max = jdbc.queryForObject("select coalesce(max(id),0) from economy_day_report", Long.class);
		try {
			ctx.getBean("economyDayReportTask", Runnable.class).run();
			// The -1 server row covers all servers; in the next test its day figures equal the
			// sums of the two servers' rows.
			assertEquals(1, jdbc.queryForObject("select count(*) from economy_day_report where id>? and statday=? and serverid=-1",
					Integer.class, max, yesterday).intValue());
		} finally {
			jdbc.update("delete from economy_day_report where id>? and statday=?", max, yesterday);
		}
	}

	static String serverReport(String day, long server) {
		return jdbc.queryForObject("select concat_ws('/',newplayernum,loginplayernum,logintimes,onlinetime,expenseplayernum,expensebalance)"
				+ " from server_report where createdate=? and server=?", String.class, day, server);
	}

	@Test
	public void dayReportsWriteAllServersAndEachServerAndARerunUpdatesTheSameRows() throws Exception {
		Executable task = ctx.getBean("serverReportManager", Executable.class);
		task.execute(new String[] { "2002-10-08", "2002-10-09" });
		// Worked figures for 2002-10-08: p1, p2 and p3 are 3 new and 3 logged-in players with 4
		// logins and 3600+3600+1800+600=9600 seconds online. p1 spent 60 and p3 spent 30, giving 2
		// paying players and 90 in total.
		assertEquals("3/3/4/9600/2/90", serverReport("2002-10-08", -1));
		assertEquals("2/2/3/9000/1/60", serverReport("2002-10-08", s1));
		assertEquals("1/1/1/600/1/30", serverReport("2002-10-08", s2));
		// On 2002-10-09, p4 is the one new player. p4 and p1 log in once each for 7200 seconds,
		// and only p1 spends, 80.
		assertEquals("1/2/2/7200/1/80", serverReport("2002-10-09", -1));
		assertEquals("1/1/1/3600/0/0", serverReport("2002-10-09", s2));
		// The row ids are kept so the rerun can be shown to update these rows rather than insert
		// new ones.
		String ids = jdbc.queryForObject("select group_concat(id order by id) from server_report where createdate='2002-10-08'", String.class);

		// a day runs from 00:00:00.001 to the next midnight, which still belongs to it
		login(u2, p2, "2002-10-09 00:00:00");
		task.execute(new String[] { "2002-10-08" });
		// The midnight login raises the 2002-10-08 login count from 4 to 5 without changing the
		// player counts.
		assertEquals("3/3/5/9600/2/90", serverReport("2002-10-08", -1));
		assertEquals("2/2/4/9000/1/60", serverReport("2002-10-08", s1));
		assertEquals(ids, jdbc.queryForObject("select group_concat(id order by id) from server_report where createdate='2002-10-08'", String.class));
		assertEquals("an end before the start writes nothing", 0, countRows("2002-10-07"));
		// The arguments are a start day followed by an end day; with the end before the start, the
		// run writes nothing for 2002-10-07.
		task.execute(new String[] { "2002-10-09", "2002-10-07" });
		assertEquals(0, countRows("2002-10-07"));

		ctx.getBean("economyDayReportManager", Executable.class).execute(new String[] { "2002-10-08" });
		// Worked figures for 2002-10-08: u1 recharged 100 and u2 recharged 50, so 150 yuanbao and
		// 15 rmb from 2 users. u1 spent 60 and u2 spent 30, so 90 from 2 users. The average per
		// paying user is 150/2=75, and 2 users logged in.
		assertEquals("150/15/2/90/2/75/2", economy("economy_day_report", "statday='2002-10-08'", -1));
		assertEquals("50/5/1/30/1/50/1", economy("economy_day_report", "statday='2002-10-08'", s2));
	}

	static int countRows(String day) {
		return jdbc.queryForObject("select count(*) from server_report where createdate=?", Integer.class, day);
	}

	static String economy(String table, String where, long server) {
		return jdbc.queryForObject("select concat_ws('/',savingyuanbao,savingrmb,savingusernum,expenseyuanbao,expenseusernum,savingarpu,loginusernum)"
				+ " from " + table + " where " + where + " and serverid=?", String.class, server);
	}

	@Test
	public void weekAndMonthReportsCoverTheirWindowsAndAWeekRangeEndsAcrossNewYear() throws Exception {
		ctx.getBean("economyWeekReportManager", Executable.class).execute(new String[] { "200241" });
		// Week 200241 spans both days: 100+50+200=350 saved, 60+30+80=170 spent, 350/2=175 per
		// paying user, and u1, u2 and u3 logged in. On rt-s1, only u1 saved (300) and spent (140),
		// while u1 and u2 logged in there.
		assertEquals("350/35/2/170/2/175/3", economy("economy_week_report", "statweek=200241", -1));
		assertEquals("300/30/1/140/1/300/2", economy("economy_week_report", "statweek=200241", s1));
		ctx.getBean("economyMonthReportManager", Executable.class).execute(new String[] { "200210" });
		assertEquals("350/35/2/170/2/175/3", economy("economy_month_report", "statmonth=200210", -1));

		// The run takes place on a daemon thread joined with a 60-second limit, so a week range
		// that never reaches its end fails the assertion instead of blocking the test run.
		Thread t = new Thread() {
			public void run() {
				EconomyWeekReportManager.getInstance().execute(new String[] { "202651", "202701" });
			}
		};
		t.setDaemon(true);
		t.start();
		t.join(60000);
		assertFalse("the week after 202652 is 202701", t.isAlive());
		// The range 202651 to 202701 writes exactly three weeks, passing from 202652 to 202701.
		assertEquals("202651,202652,202701", jdbc.queryForObject("select group_concat(statweek order by statweek) from economy_week_report"
				+ " where statweek between 202651 and 202701 and serverid=-1", String.class));
	}

	@Test
	public void aUserPlayerDayRangeEndsOnAnEndDayWrittenWithoutZeros() throws Exception {
		Thread t = new Thread() {
			public void run() {
				// The end day is written without a leading zero and still closes the range. Then
				// u1 and u2 registered on 2002-10-08 and u3 on 2002-10-09, giving the new-user
				// counts 2 and 1.
				UserPlayerDayReportManager.getInstance().execute(new String[] { "2002-10-08", "2002-10-9" });
			}
		};
		t.setDaemon(true);
		t.start();
		t.join(60000);
		assertFalse(t.isAlive());
		assertEquals("2,1", jdbc.queryForObject("select group_concat(newusernum order by statdate) from userplayerdayreport"
				+ " where statdate between '2002-10-08' and '2002-10-09' and serverid=-1", String.class));
	}

	@Test
	public void aServersLossGroupTakesTheUsersPlayerOnThatServer() throws Exception {
		UserStat u = user("rt-u5", "2002-11-05 10:00:00", channel("rt-ch1", "rt-ci5"));
		PlayerStat high = player(u, "rt-p5", s1, 1, "2002-11-05 10:10:00");
		player(u, "rt-p6", s2, 2, "2002-11-05 10:20:00");
		// The rt-s1 player's level is raised to 9 in the table directly, so the two servers'
		// groups can be told apart.
		jdbc.update("update playerstat set nowlevel=9 where id=?", high.getId());
		UserLossWeekReportManager.getInstance().genUserLossWeekReport(at("2002-11-18 00:00:00"));
		String q = "select concat_ws('/',nlevel,career,newusernum,nologinnum) from user_loss_week_report where statdate='2002-11-18' and serverid=?";
		// Each server's row takes the level and career of the user's player on that server: 9 and
		// 1 on rt-s1, 1 and 2 on rt-s2.
		assertEquals("9/1/1/1", jdbc.queryForObject(q, String.class, s1));
		assertEquals("1/2/1/1", jdbc.queryForObject(q, String.class, s2));
	}

	@Test
	public void registerTransStatCountsRegistrationsAndLevelsPerChannel() throws Exception {
		long ch1 = u1.getChannel(), ch2 = u3.getChannel();
		// Over 2002-10-08, u1 and u2 registered in rt-ch1 under items ci1 and ci2, which count 1
		// each. u3 registered on 2002-10-09 in rt-ch2, so that channel is absent.
		RegisterTransStat st = new RegisterTransStat(at("2002-10-08 00:00:00"), at("2002-10-08 00:00:00"), 2);
		st.statData();
		HashMap<Long, Integer> reg = st.getReg1Map().get(ch1);
		assertEquals(Integer.valueOf(1), reg.get(u1.getChannelitem()));
		assertEquals(Integer.valueOf(1), reg.get(u2.getChannelitem()));
		assertNull("registered the next day", st.getReg1Map().get(ch2));
		assertEquals("highest level 5", Integer.valueOf(1), st.getLevel49Map().get(ch1).get(u1.getChannelitem()));
		assertEquals(Integer.valueOf(1), st.getLevel2Map().get(ch1).get(u2.getChannelitem()));
		// rt-ch1 holds two users, u1 and u2.
		assertEquals(Integer.valueOf(2), st.getChannelUserMap().get(ch1));

		// When the second date is widened to 2002-10-09 and the last argument raised to 3, u3 in
		// rt-ch2 is counted in the reg4 and level3 maps.
		st = new RegisterTransStat(at("2002-10-08 00:00:00"), at("2002-10-09 00:00:00"), 3);
		st.statData();
		assertEquals(Integer.valueOf(1), st.getReg4Map().get(ch2).get(u3.getChannelitem()));
		assertEquals(Integer.valueOf(1), st.getLevel3Map().get(ch2).get(u3.getChannelitem()));
	}

	static long server(String name) {
		Server s = new Server();
		s.setName(name);
		return ServerManager.getInstance().createServer(s).getId();
	}

	/**
	 * Reuses the channel with this key when it exists, always creates a new item under it, and
	 * returns the channel id followed by the item id.
	 */
	static long[] channel(String key, String item) {
		Channel c = ChannelManager.getInstance().getChannel(key);
		if (c == null) {
			c = new Channel();
			c.setKey(key);
			c.setName(key);
			ChannelManager.getInstance().createChannel(c);
		}
		ChannelItem ci = new ChannelItem();
		ci.setKey(item);
		ci.setName(item);
		ci.setChannelid(c.getId());
		ChannelItemManager.getInstance().createChannelItem(ci);
		return new long[] { c.getId(), ci.getId() };
	}

	static UserStat user(String name, String reg, long[] ch) throws Exception {
		UserStat u = new UserStat();
		u.setUsername(name);
		u.setRegtime(at(reg));
		u.setChannel(ch[0]);
		u.setChannelitem(ch[1]);
		u.setRegtype(0L);
		u.setWhiteuser(0L);
		u.setLogintimes(0L);
		return UserStatManager.getInstance().createUserStat(u);
	}

	static PlayerStat player(UserStat u, String name, long server, long career, String created) throws Exception {
		PlayerStat p = new PlayerStat();
		p.setName(name);
		p.setUsername(u.getUsername());
		p.setServer(server);
		p.setNowlevel(1L);
		p.setCareer(career);
		p.setSex(0L);
		p.setPolcamp(1L);
		p.setChannel(u.getChannel());
		p.setChannelitem(u.getChannelitem());
		p.setCreatetime(at(created));
		p.setLastlogintime(0L);
		return PlayerStatManager.getInstance().createPlayerStat(p);
	}

	/**
	 * Each login increases the user's login count and last login time, and sets the first login
	 * time only once. It then writes a login row on the player's server.
	 */
	static void login(UserStat u, PlayerStat p, String t) throws Exception {
		u.setLogintimes(u.getLogintimes() + 1);
		u.setLastlogintime(at(t));
		if (u.getFirstlogintime() == null) {
			u.setFirstlogintime(at(t));
		}
		UserStatManager.getInstance().updateUserStat(u);
		PlayerLogin l = new PlayerLogin();
		l.setUserid(u.getId());
		l.setPlayerid(p.getId());
		l.setServerid(p.getServer());
		l.setLogintime(at(t));
		PlayerLoginManager.getInstance().createPlayerLogin(l);
	}

	static void session(UserStat u, PlayerStat p, String in, String out, long secs) throws Exception {
		login(u, p, in);
		PlayerLogout l = new PlayerLogout();
		l.setUserid(u.getId());
		l.setPlayerid(p.getId());
		l.setServerid(p.getServer());
		l.setLogintime(at(in));
		l.setLoginouttime(at(out));
		l.setOnlinetime(secs);
		PlayerLogoutManager.getInstance().createPlayerLogout(l);
	}

	/**
	 * Only the in-memory player's level changes here, and recharge and expense copy that level
	 * into their rows; for example, p1's recharges and spends carry level 5.
	 */
	static void levelup(UserStat u, PlayerStat p, long level, String t) throws Exception {
		p.setNowlevel(level);
		PlayerLevelUp l = new PlayerLevelUp();
		l.setUserid(u.getId());
		l.setPlayerid(p.getId());
		l.setServer(p.getServer());
		l.setChannel(p.getChannel());
		l.setChannelitem(p.getChannelitem());
		l.setNowlevel(level);
		l.setRegtime(u.getRegtime());
		l.setUptime(at(t));
		PlayerLevelUpManager.getInstance().createPlayerLevelUp(l);
	}

	static void recharge(UserStat u, PlayerStat p, String order, long yuanbao, String t) throws Exception {
		SavingYuanbao sy = new SavingYuanbao();
		sy.setOrderno(order);
		sy.setUserid(u.getId());
		sy.setPlayerid(p.getId());
		sy.setServerid(p.getServer());
		sy.setYuanbao(yuanbao);
		sy.setRmb(yuanbao / 10);
		sy.setNowlevel(p.getNowlevel());
		sy.setFirstsaving(0L);
		sy.setSucc(1L);
		sy.setCreatetime(at(t));
		sy.setRegtime(u.getRegtime());
		SavingYuanbaoManager.getInstance().createSavingYuanbao(sy);
	}

	static void expense(UserStat u, PlayerStat p, long amount, String t) throws Exception {
		// The existing recycle reason is reused when present; only a reason created here is
		// remembered in createdReason.
		ExpenseReason r = ExpenseReasonManager.getInstance().getExpenseReason(ExpenseReason.GAME_RECYCLE[0]);
		if (r == null) {
			r = createdReason = ExpenseReasonManager.getInstance().createExpenseReason(new ExpenseReason(ExpenseReason.GAME_RECYCLE[0]));
		}
		PlayerExpense e = new PlayerExpense();
		e.setUserid(u.getId());
		e.setPlayerid(p.getId());
		e.setServerid(p.getServer());
		e.setNowlevel(p.getNowlevel());
		e.setReasonid(r.getId());
		e.setCurrencytype(0L);
		e.setAmount(amount);
		e.setFirstexpense(0L);
		e.setCreatetime(at(t));
		e.setRegtime(u.getRegtime());
		PlayerExpenseManager.getInstance().addNewPlayerExpense(e);
	}
}
