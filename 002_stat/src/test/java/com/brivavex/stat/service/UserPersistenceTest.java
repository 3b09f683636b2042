/*
 * Tests the service-layer managers against the database of the Spring context. start opens the
 * context and deletes rows left by an earlier run. Each test then writes rows through the
 * singleton managers and checks their caches, their background writers and their report and figure
 * queries. stop deletes the rows again and closes the context. Every row carries one of the two
 * server ids in S1 and S2 or a name with the ut- prefix, and cleanup deletes by exactly those.
 * Results that only reach the table through the writer threads are awaited by sleeping or polling.
 */
package com.brivavex.stat.service;

import static org.junit.Assert.*;

import com.brivavex.stat.model.*;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import javax.sql.DataSource;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * User half of the 002 persistence: lookup caches, the report upsert lookups and the figures of
 * the player, user, login, logout and online queries, through the Spring context on MariaDB. Rows
 * use names starting "ut-", servers 990011/990012 and days of 2002, and are removed afterwards.
 */
public class UserPersistenceTest {

	/**
	 * cleanup deletes the per-server tables by these two ids only, so any row a test writes there
	 * must carry one of them or it will outlive the run.
	 */
	static final long S1 = 990011L, S2 = 990012L;
	static ClassPathXmlApplicationContext ctx;
	/**
	 * Reads the context's dataSource bean directly, so checks see what is in the tables rather
	 * than what the managers hold in their caches.
	 */
	static JdbcTemplate jdbc;

	@BeforeClass
	public static void start() {
		ctx = new ClassPathXmlApplicationContext("applicationContext.xml");
		jdbc = new JdbcTemplate(ctx.getBean("dataSource", DataSource.class));
		// Deleting before the tests as well as after removes rows an aborted earlier run left
		// behind. Left in place, those rows would clash with the names the tests create; for
		// example, a leftover ut-server would make the first createServer return null.
		cleanup();
	}

	@AfterClass
	public static void stop() {
		// Runs before close because it still needs the context's data source.
		cleanup();
		ctx.close();
	}

	static void cleanup() {
		for (String t : new String[] { "playerlogin", "playerlogout", "onlineplayer", "newuserreport", "userplayerdayreport",
				"userplayertotalreport", "userweekreport" }) {
			// Table names are concatenated because SQL parameters can't stand for identifiers;
			// only the two server ids are bound.
			jdbc.update("delete from " + t + " where serverid in (?,?)", S1, S2);
		}
		// These two tables name their server column server rather than serverid, so the loop above
		// can't cover them.
		jdbc.update("delete from playerstat where server in (?,?)", S1, S2);
		jdbc.update("delete from playerlevelup where server in (?,?)", S1, S2);
		for (String t : new String[] { "server", "map", "province", "city", "channel", "channelitem" }) {
			// Lookup tables have no server column, so their rows are found by the ut- name prefix
			// instead.
			jdbc.update("delete from " + t + " where name like 'ut-%'");
		}
		jdbc.update("delete from userstat where username like 'ut-%'");
	}

	static Date at(String s) throws Exception {
		// A new SimpleDateFormat per call, because the class keeps parse state and isn't
		// thread-safe; the text is read in the JVM's default time zone.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(s);
	}

	@Test
	public void lookupsByNameAndIdGoThroughCachesAndTables() {
		ServerManager sm = ServerManager.getInstance();
		Server s = new Server();
		s.setName("ut-server");
		// createServer is expected to return the very object it was given, with its id filled in,
		// and to return null when the name is already taken.
		assertSame(s, sm.createServer(s));
		Server again = new Server();
		again.setName("ut-server");
		assertNull("a second server of that name is refused", sm.createServer(again));
		// Compares ids rather than objects, so both a cached instance and a freshly read one pass.
		assertEquals(s.getId(), sm.getServer(s.getId().longValue()).getId());
		assertTrue(sm.getServers().get(0) instanceof Server);

		MapManager mm = MapManager.getInstance();
		Map unknown = mm.getDefaultUnknownMap();
		// Two calls must give the same instance, so the default unknown map has to be kept after
		// the first call.
		assertSame(unknown, mm.getDefaultUnknownMap());
		Map m = new Map();
		m.setName("ut-map");
		mm.createMap(m);
		mm.updateMap(m);
		// After updateMap, the old instance must no longer come back from getMap; the next lookup
		// reads a new object from the table whose id still matches.
		assertNotSame("evicted, so read from the table", m, mm.getMap("ut-map"));
		assertEquals(m.getId(), mm.getMap("ut-map").getId());

		ChannelManager cm = ChannelManager.getInstance();
		Channel c = new Channel();
		c.setKey("ut-key");
		c.setName("ut-channel");
		cm.createChannel(c);
		c.setName("ut-renamed");
		cm.updateChannel(c);
		// The rename must show on lookup by key, and lookup by id must still give back the key.
		assertEquals("ut-renamed", cm.getChannel("ut-key").getName());
		assertEquals("ut-key", cm.getChannel(c.getId().longValue()).getKey());

		ChannelItemManager cim = ChannelItemManager.getInstance();
		ChannelItem ci = new ChannelItem();
		ci.setKey("ut-item");
		ci.setName("ut-item");
		ci.setChannelid(c.getId());
		cim.createChannelItem(ci);
		// Lookup by key gives the same object that was just created, while an unknown key yields
		// null rather than an exception.
		assertSame(ci, cim.getChannelItem("ut-item"));
		assertNull(cim.getChannelItem("ut-none"));

		Province p = new Province();
		p.setName("ut-province");
		ProvinceManager.getInstance().createProvince(p);
		City city = new City();
		city.setName("ut-city");
		city.setProvinceid(p.getId());
		CityManager.getInstance().createCity(city);
		// The province is checked by name and the city by id, so both kinds of cache lookup are
		// covered.
		assertEquals(p.getId(), ProvinceManager.getInstance().getProvince("ut-province").getId());
		assertSame(city, CityManager.getInstance().getCity(city.getId().longValue()));
	}

	/**
	 * On update, every manager must drop the old name from its by-name cache. Otherwise a lookup
	 * of ut-old would still return the renamed object.
	 */
	@Test
	public void aRenameOrDeleteFreesTheNameInTheCaches() {
		MapManager mm = MapManager.getInstance();
		Map m = new Map();
		m.setName("ut-old");
		mm.createMap(m);
		m.setName("ut-renamed");
		mm.updateMap(m);
		assertNull(mm.getMap("ut-old"));
		Province p = new Province();
		p.setName("ut-old");
		ProvinceManager.getInstance().createProvince(p);
		p.setName("ut-renamed");
		ProvinceManager.getInstance().updateProvince(p);
		assertNull(ProvinceManager.getInstance().getProvince("ut-old"));
		City c = new City();
		c.setName("ut-old");
		c.setProvinceid(p.getId());
		CityManager.getInstance().createCity(c);
		c.setName("ut-renamed");
		CityManager.getInstance().updateCity(c);
		assertNull(CityManager.getInstance().getCity("ut-old"));

		ServerManager sm = ServerManager.getInstance();
		Server s = new Server();
		s.setName("ut-old");
		sm.createServer(s);
		// The server is renamed through the instance found by name, so the by-name entry itself is
		// the one changed.
		Server byName = sm.getServer("ut-old");
		byName.setName("ut-renamed");
		sm.updateServer(byName);
		assertNull(sm.getServer("ut-old"));
		// Deleting by id must also drop the entry under its current name. Once the name is free,
		// createServer accepts it again, unlike the duplicate refused in the first test.
		sm.deleteServer(s.getId());
		assertNull(sm.getServer("ut-renamed"));
		Server again = new Server();
		again.setName("ut-renamed");
		assertNotNull("the name can be taken again", sm.createServer(again));
	}

	/**
	 * Creates are visible at once through the caches. Updates reach the table only after a writer
	 * pass, so the rows are read with plain JDBC after a wait.
	 */
	@Test
	public void userAndPlayerUpdatesAreWrittenByTheWriterThreads() throws Exception {
		UserStatManager um = UserStatManager.getInstance();
		UserStat u = user("ut-writer", at("2002-02-01 10:00:00"));
		um.createUserStat(u);
		assertSame(u, um.getUserStat("ut-writer"));
		u.setLogintimes(7L);
		um.updateUserStat(u);
		PlayerStat ps = player("ut-writer", "ut-w1", S2, 3, at("2002-02-01 10:00:00"));
		PlayerStatManager.getInstance().createPlayerStat(ps);
		assertSame(ps, PlayerStatManager.getInstance().getPlayerStat("ut-w1", S2));
		ps.setNowlevel(9L);
		PlayerStatManager.getInstance().updatePlayerStat(ps);
		// A fixed wait long enough for the writers to run at least once; reading sooner could
		// still find logintimes 0 and nowlevel 3.
		Thread.sleep(3000);
		assertEquals(7L, jdbc.queryForObject("select logintimes from userstat where username='ut-writer'", Long.class).longValue());
		assertEquals(9L, jdbc.queryForObject("select nowlevel from playerstat where name='ut-w1'", Long.class).longValue());
	}

	/**
	 * Polls up to 100 times at 100 ms, about ten seconds, while the stored level is still 3, the
	 * level the writer tests create players with. It then returns whatever is stored, so a missing
	 * update fails the caller's assert only after the wait has run out.
	 */
	static long nowlevel(String player) throws Exception {
		for (int i = 0; i < 100 && jdbc.queryForObject("select nowlevel from playerstat where name=?", Long.class, player) == 3; i++) {
			Thread.sleep(100);
		}
		return jdbc.queryForObject("select nowlevel from playerstat where name=?", Long.class, player);
	}

	@Test
	public void aPlayerUpdateTheWriterFailsToStoreIsStoredOnALaterPass() throws Exception {
		PlayerStat ps = PlayerStatManager.getInstance().createPlayerStat(player("ut-writer", "ut-w2", S2, 3, at("2002-02-01 10:00:00")));
		// With the table renamed away, every write to playerstat fails, so the queued update can
		// only be stored by a later writer pass after the name is restored.
		jdbc.execute("rename table playerstat to playerstat_away");
		try {
			ps.setNowlevel(9L);
			PlayerStatManager.getInstance().updatePlayerStat(ps);
			Thread.sleep(3000); // the writer's pass fails while the table is away
		} finally {
			// Restoring in finally keeps the table available for the later tests and for cleanup,
			// even if the body throws.
			jdbc.execute("rename table playerstat_away to playerstat");
		}
		assertEquals(9L, nowlevel("ut-w2"));
	}

	/**
	 * Queues 5000 updates of one player, waits until the writer has begun taking them, then calls
	 * destroy in the middle of the drain; the level must still end up stored as 11.
	 */
	@Test
	public void destroyWritesThePendingUpdatesWhileTheWriterDrainsThem() throws Exception {
		PlayerStatManager pm = PlayerStatManager.getInstance();
		PlayerStat ps = pm.createPlayerStat(player("ut-writer", "ut-w3", S2, 3, at("2002-02-01 10:00:00")));
		ps.setNowlevel(11L);
		for (int i = 0; i < 5000; i++) {
			pm.updatePlayerStat(ps);
		}
		// The loop ends only once the queue size drops below 5000, which shows the writer is
		// draining when destroy is called.
		while (PlayerStatManager.dirtyPlayerStats.size() == 5000) {
			Thread.sleep(1);
		}
		pm.destroy();
		// Restarts the manager so that the tests after this one find it running again.
		pm.initialize();
		assertEquals(11L, nowlevel("ut-w3"));
	}

	/**
	 * Each report is written by its update method on a new object, which is expected to insert the
	 * row and fill in its id. A lookup must then match both the day and the server id, so the next
	 * day or the other server yields null.
	 */
	@Test
	public void reportsAreFoundByDayAndServerForTheirUpserts() throws Exception {
		Date day = at("2002-03-05 00:00:00"), other = at("2002-03-06 00:00:00");
		NewUserReport n = new NewUserReport();
		n.setStatdate(day);
		n.setServerid(S1);
		NewUserReportManager.getInstance().updateNewUserReport(n);
		assertEquals(n.getId(), NewUserReportManager.getInstance().getNewUserReport(day, S1).getId());
		assertNull(NewUserReportManager.getInstance().getNewUserReport(other, S1));
		assertNull(NewUserReportManager.getInstance().getNewUserReport(day, S2));

		UserPlayerDayReport d = new UserPlayerDayReport();
		d.setStatdate(day);
		d.setServerid(S1);
		UserPlayerDayReportManager.getInstance().updateUserPlayerDayReport(d);
		assertEquals(d.getId(), UserPlayerDayReportManager.getInstance().getUserPlayerDayReport(day, S1).getId());
		assertNull(UserPlayerDayReportManager.getInstance().getUserPlayerDayReport(other, S1));

		UserPlayerTotalReport t = new UserPlayerTotalReport();
		t.setStatdate(day);
		t.setServerid(S2);
		UserPlayerTotalReportManager.getInstance().updateUserPlayerTotalReport(t);
		assertEquals(t.getId(), UserPlayerTotalReportManager.getInstance().getUserPlayerTotalReport(day, S2).getId());
		// The range from the day to the next day on S2 holds exactly this one total report.
		assertEquals(1, UserPlayerTotalReportManager.getInstance().getUserPlayerTotalReports(day, other, S2).size());

		UserWeekReport w = new UserWeekReport();
		w.setStatdate(day);
		w.setServerid(S2);
		UserWeekReportManager.getInstance().updateUserWeekReport(w);
		assertEquals(w.getId(), UserWeekReportManager.getInstance().getUserWeekReport(day, S2).getId());
		assertNull(UserWeekReportManager.getInstance().getUserWeekReport(other, S2));
	}

	/**
	 * Figures are computed from fixed rows. ut-u1 has players ut-a (level 5) and ut-b (level 8),
	 * ut-u2 has ut-c (level 3), and ut-d and ut-old were created before the range.
	 */
	@Test
	public void playerLoginLogoutAndOnlineFiguresComeFromTheRows() throws Exception {
		Date start = at("2002-04-01 00:00:00"), end = at("2002-04-02 00:00:00");
		UserStatManager um = UserStatManager.getInstance();
		UserStat u1 = um.createUserStat(user("ut-u1", at("2002-04-01 08:00:00")));
		UserStat u2 = um.createUserStat(user("ut-u2", at("2002-04-01 09:00:00")));
		um.createUserStat(user("ut-old", at("2002-01-01 09:00:00")));
		PlayerStatManager pm = PlayerStatManager.getInstance();
		PlayerStat a = pm.createPlayerStat(player("ut-u1", "ut-a", S1, 5, at("2002-04-01 08:10:00")));
		PlayerStat b = pm.createPlayerStat(player("ut-u1", "ut-b", S1, 8, at("2002-04-01 08:20:00")));
		PlayerStat c = pm.createPlayerStat(player("ut-u2", "ut-c", S1, 3, at("2002-04-01 09:10:00")));
		pm.createPlayerStat(player("ut-u2", "ut-d", S1, 2, at("2002-03-01 09:10:00")));

		// ut-a, ut-b and ut-c fall inside the range on S1; ut-d was created a month earlier and is
		// left out.
		assertEquals(3, pm.getNewPlayerNum(start, end, S1));
		// Those three players belong to two users.
		assertEquals(2, pm.getNewPlayerUserNum(start, end, S1));
		// ut-u1's highest level is 8 and ut-u2's is 3, so 8 + 3 = 11; adding every player's level
		// instead would give 5 + 8 + 3 = 16.
		assertEquals("highest level of each user, added up", 11L, pm.getNewPlayerMaxLevelSum(start, end, S1));
		assertEquals(2, pm.getNewPlayerUsers(start, end, S1).size());
		// player() gives career 1 above level 4 and career 2 otherwise, so ut-a and ut-b count as
		// career 1 and ut-c counts as career 2.
		HashMap<Integer, Integer> careers = pm.getNewPlayerCareerMap(start, end, S1);
		assertEquals(Integer.valueOf(2), careers.get(1));
		assertEquals(Integer.valueOf(1), careers.get(2));
		assertEquals("ut-b", pm.getMaxLevelPlayer("ut-u1").getName());
		// ut-u1 and ut-u2 registered inside the range; ut-old registered months before it.
		assertEquals(2, um.getNewUserNum(start, end));
		// Both new users were created with logintimes 0, and no login rows exist yet at this
		// point.
		assertEquals("never logged in counts as not logged in", 2, um.getNologinNewUserNum(start, end, at("2002-04-05 00:00:00")));

		PlayerLevelUpManager lum = PlayerLevelUpManager.getInstance();
		lum.createPlayerLevelUp(levelup(u1, a, 2L, at("2002-04-01 10:00:00")));
		lum.createPlayerLevelUp(levelup(u1, b, 4L, at("2002-04-01 11:00:00")));
		lum.createPlayerLevelUp(levelup(u2, c, 2L, at("2002-04-01 12:00:00")));
		// ut-u1 reached 2 and then 4, and ut-u2 reached only 2, so going by each user's highest
		// level only ut-u2 stays at 2.
		assertEquals("by the highest level each user reached", 1, lum.getNewUserLevelNum(2, start, end, start, end));
		// With channel 7 and item 8, only ut-u1's highest level, 4, is among the listed levels 4
		// and 9.
		assertEquals(1, lum.getNewUserLevelNum(new int[] { 4, 9 }, start, end, start, end, 7L, 8L));
		// Both users have a level-up to 2 inside the range on channel 7.
		assertEquals(2, lum.getNewUserUpLevelNum(2, start, end, start, end, 7L));

		PlayerLoginManager lm = PlayerLoginManager.getInstance();
		lm.createPlayerLogin(login(u1, a, at("2002-04-01 10:00:00")));
		lm.createPlayerLogin(login(u1, a, at("2002-04-01 12:00:00")));
		lm.createPlayerLogin(login(u2, c, at("2002-04-01 13:00:00")));
		// There are three logins on S1 inside the range, by two players (ut-a twice, ut-c once) of
		// two users; the following day has none.
		assertEquals(3, lm.getLoginNum(start, end, S1));
		assertEquals(2, lm.getLoginPlayerNum(start, end, S1));
		assertEquals(2, lm.getLoginUserNum(start, end, S1));
		assertEquals(0, lm.getLoginNum(end, at("2002-04-03 00:00:00"), S1));
		// All three logins are by players created inside the range.
		assertEquals(3, lm.getNewPlayerLoginNum(start, end, S1));

		PlayerLogoutManager lom = PlayerLogoutManager.getInstance();
		lom.createPlayerLogout(logout(u1, a, at("2002-04-01 11:00:00"), 600L));
		lom.createPlayerLogout(logout(u2, c, at("2002-04-01 23:00:00"), 300L));
		lom.createPlayerLogout(logout(u2, c, at("2002-04-02 01:00:00"), 50L));
		// Any time within the day selects that whole day: 600 + 300 = 900. The 50 falls on the
		// next day, and only the query for that day returns it.
		assertEquals(900L, lom.getOnlinetime(at("2002-04-01 15:00:00"), S1));
		assertEquals(50L, lom.getOnlinetime(end, S1));
		assertEquals("players created that day", 900L, lom.getNewPlayerOnlinetime(start, S1));
		// No player was created on the next day, so its 50 isn't counted.
		assertEquals(0L, lom.getNewPlayerOnlinetime(end, S1));

		OnlinePlayerManager om = OnlinePlayerManager.getInstance();
		om.addNewOnlinePlayer(online(S1, 1L, 10L, at("2002-04-01 10:00:00")));
		om.addNewOnlinePlayer(online(S1, 2L, 20L, at("2002-04-01 10:00:00")));
		// Same map and count as the first snapshot but a minute later. The two minutes therefore
		// hold 10 + 20 = 30 and 10.
		om.addNewOnlinePlayer(online(S1, 1L, 10L, at("2002-04-01 10:01:00")));
		// The online rows are expected to be stored in the background; the sleep lets them reach
		// the table before the queries run.
		Thread.sleep(1500);
		assertEquals("one minute's maps and camps added up", 30, om.getMaxOnlineNum(start, end, S1));
		// The average of the per-minute sums is (30 + 10) / 2 = 20.
		assertEquals(20f, om.getAvgOnlineNum(start, end, S1), 0.001f);
		assertEquals(30, om.getMaxOnlineNum(S1));
	}

	static UserStat user(String name, Date regtime) {
		UserStat u = new UserStat();
		u.setUsername(name);
		u.setRegtime(regtime);
		u.setLogintimes(0L);
		return u;
	}

	static PlayerStat player(String user, String name, long server, long level, Date created) {
		PlayerStat p = new PlayerStat();
		p.setUsername(user);
		p.setName(name);
		p.setServer(server);
		p.setNowlevel(level);
		// Levels above 4 get career 1 and all others career 2, which the career-map check relies
		// on.
		p.setCareer(level > 4 ? 1L : 2L);
		p.setSex(0L);
		p.setPolcamp(0L);
		p.setCreatetime(created);
		// The last login is set to the creation time in epoch milliseconds.
		p.setLastlogintime(created.getTime());
		return p;
	}

	static PlayerLevelUp levelup(UserStat u, PlayerStat p, long level, Date time) {
		PlayerLevelUp l = new PlayerLevelUp();
		l.setUserid(u.getId());
		l.setPlayerid(p.getId());
		l.setServer(p.getServer());
		// Channel 7 and item 8 are the values the level-figure queries filter on.
		l.setChannel(7L);
		l.setChannelitem(8L);
		l.setNowlevel(level);
		l.setRegtime(u.getRegtime());
		l.setUptime(time);
		return l;
	}

	static PlayerLogin login(UserStat u, PlayerStat p, Date time) {
		PlayerLogin l = new PlayerLogin();
		l.setUserid(u.getId());
		l.setPlayerid(p.getId());
		l.setServerid(p.getServer());
		l.setLogintime(time);
		return l;
	}

	static PlayerLogout logout(UserStat u, PlayerStat p, Date time, long onlinetime) {
		PlayerLogout l = new PlayerLogout();
		l.setUserid(u.getId());
		l.setPlayerid(p.getId());
		l.setServerid(p.getServer());
		l.setLoginouttime(time);
		l.setOnlinetime(onlinetime);
		return l;
	}

	static OnlinePlayer online(long server, long map, long num, Date time) {
		OnlinePlayer o = new OnlinePlayer();
		o.setServerid(server);
		o.setMapid(map);
		o.setPolcampid(0L);
		o.setOnlinenum(num);
		o.setStattime(time);
		return o;
	}
}
