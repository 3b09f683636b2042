/*
 * Starts the web app once for the class on Jetty with its files in a temp folder, then drives it
 * in two ways: HTTP posts to /report and /NM-EX2, and direct calls on beans and singletons of the
 * running Spring context. Results are read straight from the local MariaDB through sql. Reports
 * are queued and stored by consumer threads, so checks after a post poll with await instead of
 * reading once. Every row a test writes carries the run tag T, a letter after it, or player id
 * -28; stop and the finally blocks delete by these marks.
 */
package com.brivavex.stat.sanguo;

import static org.junit.Assert.*;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.DocumentHelper;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

import com.brivavex.stat.sanguo.channel.Channel;
import com.brivavex.stat.sanguo.channel.ChannelManager;
import com.brivavex.stat.sanguo.client.ClientAction;
import com.brivavex.stat.sanguo.commom.sendutil.BaseReq;
import com.brivavex.stat.sanguo.commom.sendutil.BaseRes;
import com.brivavex.stat.sanguo.commom.sendutil.EadClient;
import com.brivavex.stat.sanguo.entity.stat_transferEntity.DayOnlineTime;
import com.brivavex.stat.sanguo.entity.stat_transferEntity.OnlinePlayerNum;
import com.brivavex.stat.sanguo.entity.stat_transferEntity.service.DayOnlineTimeService;
import com.brivavex.stat.sanguo.entity.stat_transferEntity.service.OnlinePlayerNumService;
import com.brivavex.stat.sanguo.entity.stat_transferEntity.service.PlayerOnlineTimeService;
import com.brivavex.stat.sanguo.entity.stat_transferEntity.service.UpLevelDataService;
import com.brivavex.stat.sanguo.entity.stat_transferEntity.PlayerCreateData;
import com.brivavex.stat.sanguo.entity.stat_transferEntity.PlayerLoginData;
import com.brivavex.stat.sanguo.entity.stat_transferEntity.PlayerOnlineTime;
import com.brivavex.stat.sanguo.entity.stat_transferEntity.UpLevelData;
import com.brivavex.stat.sanguo.entity.DayStat;
import com.brivavex.stat.sanguo.entity.HourStat;
import com.brivavex.stat.sanguo.entity.LevelStat;
import com.brivavex.stat.sanguo.entity.Player;
import com.brivavex.stat.sanguo.manager.Impl.DayStatManagerImpl;
import com.brivavex.stat.sanguo.manager.Impl.HourStatManagerImpl;
import com.brivavex.stat.sanguo.manager.Impl.LevelStatManagerImpl;
import com.brivavex.stat.sanguo.manager.Impl.PlayerManagerImpl;
import com.brivavex.stat.sanguo.newuserstat.UserStep;
import com.brivavex.stat.sanguo.newuserstat.UserStepStatManager;
import com.brivavex.stat.sanguo.resource.ResourceManager;
import com.brivavex.stat.sanguo.tools.DateTimeTools;
import com.brivavex.stat.sanguo.tools.HttpURLUtils;
import com.brivavex.stat.sanguo.tools.JacksonManager;
import com.brivavex.stat.sanguo.userstat.User;
import com.brivavex.stat.sanguo.userstat.UserAction;
import com.brivavex.stat.sanguo.userstat.UserActionStatManager;
import com.brivavex.stat.sanguo.userstat.UserStatManager;
import com.brivavex.tools.queue.AdvancedFilePersistentQueue;

/**
 * The jobs of the running web app (src/main/webapp with its web.xml and Spring context on Jetty at
 * 127.0.0.1:28031, queue files in a temp folder): J22 report intake, J23 queries, J24 resources,
 * J25 EAD channel; then the DAO rules they rest on, through the context's managers.
 */
public class SanguoWebAppTest {

	/**
	 * Same host and port that start binds.
	 */
	private static final String URL = "http://127.0.0.1:28031";
	/**
	 * A tag unique to this run: nanoTime mod 10^9 in base 36, so a remainder of 35 gives "t28_z".
	 * Rows from an earlier run cannot meet this run's queries or cleanup.
	 */
	private static final String T = "t28_" + Long.toString(System.nanoTime() % 1000000000L, 36);
	private static Server server;
	private static File data;
	/**
	 * The web app's own root context, so beans fetched from it are the ones serving the posts.
	 */
	private static WebApplicationContext spring;

	@BeforeClass
	public static void start() throws Exception {
		data = Files.createTempDirectory("sanguo28").toFile();
		// Set before server.start so the app, reading it at startup, keeps its queue files in the
		// temp folder that stop deletes.
		System.setProperty("sanguo.data", data.getPath());
		server = new Server(new InetSocketAddress("127.0.0.1", 28031));
		WebAppContext ctx = new WebAppContext("src/main/webapp", "/");
		// Classes on the test classpath load before the web app's copies, so the test and the app
		// share classes and static state, which ResourceManager's maps and the getInstance
		// singletons here depend on.
		ctx.setParentLoaderPriority(true);
		// A failed startup then throws from server.start, so the class stops at once and no test
		// runs against a half-started app.
		ctx.setThrowUnavailableOnStartupException(true);
		server.setHandler(ctx);
		server.start();
		// Throws if the web app built no root context.
		spring = WebApplicationContextUtils.getRequiredWebApplicationContext(ctx.getServletContext());
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
		for (File f : data.listFiles()) {
			f.delete();
		}
		data.delete();
		// Day and level rows go before the players, since their deletes find rows through a join
		// on TPLAYER; prefix matches catch tagged ids and channels such as T+"c" and T+"q".
		for (String sql : new String[] { "delete d from TDAY_STAT d join TPLAYER p on p.ID=d.PLAYER_ID where p.SEVER=?",
				"delete l from TLEVEL_STAT l join TPLAYER p on p.ID=l.PLAYER_ID where p.SEVER=?", "delete from TPLAYER where SEVER=?",
				"delete from THOUR_STAT where SEVER=?", "delete from TUSER where CHANNEL like concat(?,'%')", "delete from TUSER_ACTION where ID like concat(?,'%')",
				"delete from TNEW_USER where CHANNEL like concat(?,'%')", "delete from TCHANNEL where ID like concat(?,'%')" }) {
			sql(sql, T);
		}
	}

	/**
	 * Opens a connection per call and closes it in finally. Returns the rows for a query and null
	 * for a statement without a result set, such as a delete.
	 */
	private static List<Object[]> sql(String sql, Object... args) throws Exception {
		Connection c = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/sanguo", "stat", "stat");
		try {
			PreparedStatement ps = c.prepareStatement(sql);
			for (int i = 0; i < args.length; i++) {
				ps.setObject(i + 1, args[i]);
			}
			if (!ps.execute()) {
				return null;
			}
			ResultSet rs = ps.getResultSet();
			List<Object[]> rows = new java.util.ArrayList<Object[]>();
			while (rs.next()) {
				// One array per row in column order; Arrays.toString then gives text like "[1,
				// 300]" for the checks.
				Object[] r = new Object[rs.getMetaData().getColumnCount()];
				for (int i = 0; i < r.length; i++) {
					r[i] = rs.getObject(i + 1);
				}
				rows.add(r);
			}
			return rows;
		} finally {
			c.close();
		}
	}

	/** Waits until the query gives the expected rows (as text). */
	private static void await(String expected, String sql) throws Exception {
		String got = null;
		// Up to 60 tries 500 ms apart, about 30 s in all; the last text read is what the failing
		// assert shows.
		for (int i = 0; i < 60; i++) {
			got = "";
			// Every awaited query takes T as its only parameter.
			for (Object[] r : sql(sql, T)) {
				got += Arrays.toString(r);
			}
			if (expected.equals(got)) {
				return;
			}
			Thread.sleep(500);
		}
		assertEquals(expected, got);
	}

	private static void post(int action, Object report) throws Exception {
		Map<String, String> p = new HashMap<String, String>();
		p.put("action", String.valueOf(action));
		// Text is posted as it is, so malformed JSON can be sent; anything else goes through
		// JacksonManager first.
		p.put("j", report instanceof String ? (String) report : JacksonManager.getInstance().toJsonString(report));
		// Throws IOException for any status but 200, so a refused report fails the calling test.
		HttpURLUtils.doPost(URL + "/report", p);
	}

	/** J22: each kind of report posted to /report reaches its table; a report that doesn't decode is dropped. */
	@Test
	public void reportsReachDatabase() throws Exception {
		long now = System.currentTimeMillis();
		UserAction a = new UserAction();
		a.setCookieId(T + "c");
		a.setAction(UserAction.Action.用户名冲突.getAction());
		a.setActionAmount(1);
		post(ClientAction.用户转化动作统计, a);
		post(ClientAction.用户转化动作统计, a);
		// Two posts of amount 1 for the same cookie and action are expected to sum to 2 on one
		// row, with no user name yet.
		await("[null, 2]", "select USER_NAME, ACTION_AMOUNT from TUSER_ACTION where ID like concat(?,'%')");
		User u = new User();
		u.setCookieId(T + "c");
		// 访问注册页 is expected to store as step 2, as the later check reads.
		u.setStep(User.Step.访问注册页.getStep());
		u.setUserName("laowang");
		u.setChannel(T);
		post(ClientAction.用户转化率统计, u);
		UserStep s = new UserStep();
		s.setUuid(T + "u");
		s.setStep(UserStep.Step.注册成功.getStep());
		s.setVersion("1.0");
		s.setChannel(T);
		post(ClientAction.NEW用户转化统计, s);
		for (String name : new String[] { "zhao", "qian" }) {
			PlayerCreateData c = new PlayerCreateData();
			c.setPlayerName(name);
			c.setServer(T);
			c.setDate(now);
			post(ClientAction.STAT_PLAYER_CREATE_REPORT, c);
		}
		// Both players are stored before the logins that name them are sent.
		await("[zhao][qian]", "select PLAYER_NAME from TPLAYER where SEVER=? order by ID");
		for (String name : new String[] { "zhao", "qian" }) {
			PlayerLoginData l = new PlayerLoginData();
			l.setPlayerName(name);
			l.setServer(T);
			l.setLevel(1);
			l.setDate(now);
			post(ClientAction.STAT_PLAYER_LOGIN_REPORT, l);
		}
		// Truncated JSON; it is expected to change nothing, since the next check still sees one
		// login and no time for each player.
		post(ClientAction.STAT_PLAYER_LOGIN_REPORT, "{\"playerName\":");
		await("[1, 0][1, 0]", "select LOGIN_TIMES, ONLINE_TIME from TDAY_STAT d join TPLAYER p on p.ID=d.PLAYER_ID where p.SEVER=? order by p.ID");
		DayOnlineTime d = new DayOnlineTime();
		d.setPlayerName("zhao");
		d.setServer(T);
		// Both online-time reports land in TDAY_STAT's ONLINE_TIME: zhao's 300 from the day report
		// and qian's 120 from the online-time report.
		d.setThisDayOnLineTime(300L);
		d.setDate(now);
		post(ClientAction.STAT_PLAYER_DAY_ONLINE_TIME_REPORT, d);
		PlayerOnlineTime o = new PlayerOnlineTime();
		o.setPlayerName("qian");
		o.setServer(T);
		o.setOnLineTime(120L);
		o.setDate(now);
		post(ClientAction.STAT_PLAYER_ONLINE_TIME_REPORT, o);
		UpLevelData up = new UpLevelData();
		up.setPlayerName("zhao");
		up.setServer(T);
		up.setCurrentLevel(2);
		// The check below expects zhao's 600 on the level-1 row and no level-2 row for zhao.
		up.setThisLevelOnlineTime(600);
		up.setDate(now);
		post(ClientAction.STAT_PLAYER_UP_LEVEL_REPORT, up);
		OnlinePlayerNum n = new OnlinePlayerNum();
		n.setServer(T);
		n.setDate(now);
		// The hour row is expected to hold this 2 as MAX_ONLINE.
		n.setOnlinePlayers(2);
		post(ClientAction.STAT_ONLINE_PLAYER_NUM_REPORT, n);

		await("[1, 300][1, 120]", "select LOGIN_TIMES, ONLINE_TIME from TDAY_STAT d join TPLAYER p on p.ID=d.PLAYER_ID where p.SEVER=? order by p.ID");
		await("[1, 1, 600][1, 1, 0]", "select PLAYER_LEVEL, LOGIN_TIMES, ONLINE_TIME from TLEVEL_STAT l join TPLAYER p on p.ID=l.PLAYER_ID where p.SEVER=? order by p.ID");
		await("[2]", "select MAX_ONLINE from THOUR_STAT where SEVER=?");
		await("[2, laowang]", "select STEP, USER_NAME from TUSER where CHANNEL=?");
		// The user report with laowang under the same cookie id also fills USER_NAME on the
		// earlier action row.
		await("[laowang, 2]", "select USER_NAME, ACTION_AMOUNT from TUSER_ACTION where ID like concat(?,'%')");
		// 12 is the code of 注册成功 posted above.
		await("[12]", "select STEP from TNEW_USER where CHANNEL=?");
	}

	/** J22: a report that fails in its consumer is dropped alone; the reports queued with it are stored. */
	@Test
	public void failingReportLosesNoOther() throws Exception {
		try {
			PlayerCreateData c = new PlayerCreateData();
			c.setPlayerName("sun");
			c.setServer(T + "f");
			c.setDate(System.currentTimeMillis());
			post(ClientAction.STAT_PLAYER_CREATE_REPORT, c);
			await("[sun]", "select PLAYER_NAME from TPLAYER where SEVER=concat(?,'f')");
			PlayerLoginData l = new PlayerLoginData();
			l.setPlayerName("sun");
			l.setServer(T + "f");
			l.setLevel(1);
			// This login has no date and the next one has; only one login is expected to count,
			// the undated one being the report that fails.
			post(ClientAction.STAT_PLAYER_LOGIN_REPORT, l);
			l.setDate(System.currentTimeMillis());
			post(ClientAction.STAT_PLAYER_LOGIN_REPORT, l);
			// Broken JSON between valid reports; the user after it must still be stored, at step
			// 4.
			post(ClientAction.用户转化率统计, "{\"cookieId\":");
			User u = new User();
			u.setCookieId(T + "f");
			u.setStep(User.Step.访问服务器列表页.getStep());
			u.setChannel(T + "f");
			post(ClientAction.用户转化率统计, u);
			await("[1]", "select LOGIN_TIMES from TDAY_STAT d join TPLAYER p on p.ID=d.PLAYER_ID where p.SEVER=concat(?,'f')");
			await("[4]", "select STEP from TUSER where CHANNEL=concat(?,'f')");
		} finally {
			// Same order as stop: the rows joined to the players go first.
			sql("delete d from TDAY_STAT d join TPLAYER p on p.ID=d.PLAYER_ID where p.SEVER=?", T + "f");
			sql("delete l from TLEVEL_STAT l join TPLAYER p on p.ID=l.PLAYER_ID where p.SEVER=?", T + "f");
			sql("delete from TPLAYER where SEVER=?", T + "f");
		}
	}

	/** J22: online-time and level-up entries without a time keep the time the row has stored. */
	@Test
	public void entriesWithoutTimeKeepStoredTime() throws Exception {
		long now = System.currentTimeMillis();
		Player p = new Player();
		p.setPlayerName("wu");
		p.setSever(T + "n");
		p.setCurrentLevel("1");
		((PlayerManagerImpl) spring.getBean("playerManager")).addOrUpdatePlayer(new ArrayList<Player>(Arrays.asList(p)));
		try {
			DayOnlineTimeService days = (DayOnlineTimeService) spring.getBean("dayOnlineTimeService");
			DayOnlineTime d = new DayOnlineTime();
			d.setPlayerName("wu");
			d.setServer(T + "n");
			d.setDate(now);
			d.setThisDayOnLineTime(300L);
			days.doService(new ArrayList<DayOnlineTime>(Arrays.asList(d)));
			// The second day report has no time; the stored 300 must stay.
			d.setThisDayOnLineTime(null);
			days.doService(new ArrayList<DayOnlineTime>(Arrays.asList(d)));
			PlayerOnlineTime o = new PlayerOnlineTime();
			o.setPlayerName("wu");
			o.setServer(T + "n");
			o.setDate(now);
			((PlayerOnlineTimeService) spring.getBean("playerOnlineTimeService")).doService(new ArrayList<PlayerOnlineTime>(Arrays.asList(o)));
			UpLevelDataService levels = (UpLevelDataService) spring.getBean("upLevelDataService");
			UpLevelData up = new UpLevelData();
			up.setPlayerName("wu");
			up.setServer(T + "n");
			up.setCurrentLevel(2);
			up.setDate(now);
			up.setThisLevelOnlineTime(600);
			levels.doService(new ArrayList<UpLevelData>(Arrays.asList(up)));
			// Likewise for the level-up report; the level row must keep 600.
			up.setThisLevelOnlineTime(null);
			levels.doService(new ArrayList<UpLevelData>(Arrays.asList(up)));
			assertEquals("[300]", Arrays.toString(sql("select ONLINE_TIME from TDAY_STAT d join TPLAYER p on p.ID=d.PLAYER_ID where p.SEVER=?", T + "n").get(0)));
			assertEquals("[600]", Arrays.toString(sql("select ONLINE_TIME from TLEVEL_STAT l join TPLAYER p on p.ID=l.PLAYER_ID where p.SEVER=?", T + "n").get(0)));
		} finally {
			sql("delete d from TDAY_STAT d join TPLAYER p on p.ID=d.PLAYER_ID where p.SEVER=?", T + "n");
			sql("delete l from TLEVEL_STAT l join TPLAYER p on p.ID=l.PLAYER_ID where p.SEVER=?", T + "n");
			sql("delete from TPLAYER where SEVER=?", T + "n");
		}
	}

	/** J22: a consumer stopped before its thread has begun to run still ends. */
	@Test
	public void consumerStoppedBeforeRunEnds() throws Exception {
		UserActionStatManager m = new UserActionStatManager();
		// The queue file sits in the temp data folder, so stop's cleanup removes it.
		m.setQueue(new AdvancedFilePersistentQueue(new File(data, "stopped.queue"), 1000, 1024 * 1024));
		Thread t = new Thread(m);
		m.setThread(t);
		// stop runs before the thread starts; run must see it and return at once, which join with
		// its 10 s cap checks.
		m.stop();
		t.start();
		t.join(10000);
		assertFalse(t.isAlive());
	}

	/** J22: a report under an action code no consumer has is refused. */
	@Test(expected = java.io.IOException.class)
	public void unknownActionRefused() throws Exception {
		// No case matches 99, so the servlet answers 400 and doPost throws.
		post(99, "{}");
	}

	/** J23: the step, funnel, old-user and channel queries of the Spring context's managers. */
	@Test
	public void queriesAnswerFromRows() throws Exception {
		// day is taken as the start of today; rows are created one hour after it so they fall on
		// the first of the two days queried.
		long day = DateTimeTools.tranDatetimeLong(DateTimeTools.getNowadayDate(), DateTimeTools.DATE_FORMAT_STR);
		String ch = T + "q";
		// Each entry is uuid suffix, step and hPage: a at step 12 with page 2, a at 13 with page
		// 1, b at 12 with page 2.
		String[][] steps = { { "a", "12", "2" }, { "a", "13", "1" }, { "b", "12", "2" } };
		for (String[] r : steps) {
			UserStep s = new UserStep();
			s.setUuid(T + r[0]);
			s.setStep(Integer.parseInt(r[1]));
			s.sethPage(Integer.parseInt(r[2]));
			s.setChannel(ch);
			s.setCreateDateTime(day + 3600000L);
			UserStepStatManager.getInstance().addUser(s);
		}
		String and = " and CHANNEL='" + ch + "'";
		// Two days in the range give two entries, each holding a map from code to count at index
		// 1.
		List<Object[]> perDay = UserStepStatManager.getInstance().getAllUserStepNum(day, day + 2 * 86400000L, and);
		assertEquals(2, perDay.size());
		Map<?, ?> first = (Map<?, ?>) perDay.get(0)[1];
		// Step 12 was reached by a and b, step 13 by a alone.
		assertEquals(2, first.get(12));
		assertEquals(1, first.get(13));
		// Keys 101 and 102 are expected at 2 and 1 for these rows.
		assertEquals(2, first.get(101));
		assertEquals(1, first.get(102));
		// The second day has no rows: no step keys at all, and 101 and 102 both 0.
		assertEquals("{101=0, 102=0}", perDay.get(1)[1].toString());
		// Only a reached step 13, so one distinct id.
		assertEquals(1, UserStepStatManager.getInstance().getUserStepNum("select count(distinct ID) from TNEW_USER where STEP=13" + and));

		// Three users with names at step 4 under channel ch.
		for (String[] r : new String[][] { { "x", "laowang" }, { "y", "xiaoli" }, { "z", "nobody" } }) {
			User u = new User();
			u.setCookieId(T + r[0]);
			u.setStep(User.Step.访问服务器列表页.getStep());
			u.setUserName(r[1]);
			u.setChannel(ch);
			UserStatManager.getInstance().addOrUpdateUser(Arrays.asList(u));
		}
		List<Object[]> byStep = UserStatManager.getInstance().getGroupByStepSum(and);
		assertEquals(1, byStep.size());
		assertEquals(4, ((Number) byStep.get(0)[0]).intValue());
		assertEquals(3, ((Number) byStep.get(0)[1]).intValue());
		// Of the three, getOldUserNum is expected to count 1.
		assertEquals(1, UserStatManager.getInstance().getOldUserNum(and, User.Step.访问服务器列表页.getStep()));

		ChannelManager cm = ChannelManager.getInstance();
		// The channel table may hold rows from elsewhere, so counts are taken relative to this.
		int before = cm.getPager(1, 1).getTotalCount();
		for (String id : new String[] { "1", "2", "3" }) {
			Channel c = new Channel();
			c.setId(T + id);
			c.setName("渠道" + id);
			cm.addChannel(c);
		}
		Channel c = cm.getChannel(T + "2");
		c.setName("改名");
		assertTrue(cm.updateChannel(c));
		assertEquals("改名", cm.getChannel(T + "2").getName());
		assertTrue(cm.deleteChannel(T + "3"));
		// Three added and one deleted leave before + 2.
		assertEquals(before + 2, cm.getChannelAll().size());
		// With one channel a page, page before + 2 is the last: Pager rounds (before+2+1-1)/1 up
		// to before + 2 pages, and that page holds one item; the page after it is empty.
		com.brivavex.stat.sanguo.tools.Pager<Channel> pager = cm.getPager(before + 2, 1);
		assertEquals(before + 2, pager.getTotalPage());
		assertEquals(1, pager.getList().size());
		assertEquals(0, cm.getPager(before + 3, 1).getList().size());
	}

	/** J24: the Spring context's ResourceManager has loaded its five files. */
	@Test
	public void resourcesLoaded() {
		assertNotNull(ResourceManager.getInstance());
		assertEquals("UCWEB", ResourceManager.browserMap.get("UCWEB").getEigenvalue());
		assertEquals("iPhone", ResourceManager.phoneModelMap.get("iPhone").getEigenvalue());
		assertEquals("Android", ResourceManager.platformMap.get("Android").getEigenvalue());
		// netMap is keyed by feature value; CMWAP gives the network name GPRS.
		assertEquals("GPRS", ResourceManager.netMap.get("CMWAP").getRes());
		assertEquals("OS 5_", ResourceManager.phoneVersinoMap.get("iOS 5").getEigenvalue());
		// Exactly three network entries are loaded.
		assertEquals(3, ResourceManager.netMap.size());
	}

	/** J25: a request sent by EadClient is answered by ReseiveDataServlet with ReturnCode 1000. */
	@Test
	public void eadRoundTrip() {
		BaseReq req = new BaseReq();
		req.setMessageType("test");
		req.setTransactionId("tx-28031");
		req.setVaspId("10026");
		req.setOperatorId("op1");
		req.setToken("tok");
		req.setVersion("1.006");
		BaseRes res = new EadClient().send(req);
		// The servlet's answer to a well-formed request is 1000 with description success.
		assertEquals("1000", res.getReturnCode());
		assertEquals("success", res.getDescription());
	}

	/** J25: an attachment whose part header reads "Content-Type: text/plain" is decoded and the request answered. */
	@Test
	public void eadAttachmentWithPlainHeaderAnswered() throws Exception {
		BaseReq req = new BaseReq();
		req.setTransactionId("tx-att");
		// encode builds the XML document that getDocReq returns for the body below.
		req.encode();
		// A hand-built multipart body: the boundary line, the request XML between boundary lines,
		// then an attachment whose inner part has a "Content-Type: text/plain" header.
		String body = "POST /NM-EX2 HTTP/1.1\r\nContent-Type=\"multipart/related\";type=\"text/xml\";boundary=\"----=_Part_2_b\";\r\n"
				+ "------=_Part_2_b\r\n" + req.getDocReq().asXML() + "\r\n------=_Part_2_b\r\n"
				+ "Content-Type: multipart/related; boundary_att=\"_NextPart_a\"\r\n--_NextPart_a\r\nContent-Type: text/plain\r\n\r\nhello\r\n--_NextPart_a\r\n";
		HttpURLConnection c = (HttpURLConnection) new java.net.URL(URL + "/NM-EX2").openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(body.getBytes("UTF-8"));
		// Status 200 and a reply body carrying ReturnCode 1000.
		assertEquals(200, c.getResponseCode());
		assertTrue(new EadClient().readStream(c.getInputStream(), "utf-8").contains(">1000</ReturnCode>"));
	}

	/** J25: a body that holds no SOAP envelope gets an error status, which the client reads as no response. */
	@Test
	public void eadRequestWithoutEnvelopeHasNoReply() {
		BaseReq req = new BaseReq();
		// A document whose root is "nothing", so there is no SOAP envelope to read.
		req.setDocReq(DocumentHelper.createDocument(DocumentHelper.createElement("nothing")));
		assertNull(new EadClient().sendReq(req, URL + "/NM-EX2"));
	}

	/** Day stats match on the calendar day: any time of the day finds the row, the next day doesn't; the upsert updates it. */
	@Test
	public void dayStatMatchesCalendarDayAndUpserts() throws Exception {
		DayStatManagerImpl m = (DayStatManagerImpl) spring.getBean("dayStatManager");
		// 00:00:01 on a fixed day; plus 86398000 ms is 23:59:59 that day and finds the row, plus
		// 86400000 ms is 00:00:01 the next day and finds none.
		long morning = DateTimeTools.tranDatetimeLong("2012-02-14 00:00:01", DateTimeTools.DATE_TIME_FORMAT_STR);
		DayStat d = new DayStat();
		// PLAYER_ID -28 marks this test's rows, which the finally deletes.
		d.setPlayerId(-28L);
		d.setDate(new Date(morning));
		d.setLoginTimes(1L);
		d.setOnlineTime(5L);
		d.setConsumptionDigital(0f);
		m.addOrUpdateDayStat(new ArrayList<DayStat>(Arrays.asList(d)));
		try {
			assertEquals(d.getId(), m.getDayStat("-28", new Date(morning + 86398000L)).getId());
			assertNull(m.getDayStat("-28", new Date(morning + 86400000L)));
			DayStat again = new DayStat();
			again.setPlayerId(-28L);
			again.setDate(new Date(morning + 3600000L));
			again.setLoginTimes(2L);
			again.setOnlineTime(9L);
			again.setConsumptionDigital(0f);
			m.addOrUpdateDayStat(new ArrayList<DayStat>(Arrays.asList(again)));
			// The save an hour later on the same day updates the first row: same id, and the
			// values become 2 and 9, not sums.
			assertEquals(d.getId(), again.getId());
			assertEquals("[2, 9]", Arrays.toString(sql("select LOGIN_TIMES, ONLINE_TIME from TDAY_STAT where PLAYER_ID=-28").get(0)));
		} finally {
			sql("delete from TDAY_STAT where PLAYER_ID=-28");
		}
	}

	/** J22: an hour's row keeps the highest online count, reported in one batch or in several. */
	@Test
	public void hourKeepsHighestOnlineCount() throws Exception {
		OnlinePlayerNumService service = (OnlinePlayerNumService) spring.getBean("onlinePlayerNumService");
		ArrayList<OnlinePlayerNum> batch = new ArrayList<OnlinePlayerNum>();
		try {
			// Each string is "HH:MM count"; substring(0, 5) is the time and substring(6) the
			// count. Sent in batches of 3, so 11:55 with 100 goes alone in the last batch and must
			// not lower hour 11's 120.
			for (String report : new String[] { "10:50 55", "11:10 120", "11:40 80", "11:55 100" }) {
				OnlinePlayerNum n = new OnlinePlayerNum();
				n.setServer(T + "m");
				n.setDate(DateTimeTools.tranDatetimeLong("2012-02-14 " + report.substring(0, 5) + ":00", DateTimeTools.DATE_TIME_FORMAT_STR));
				n.setOnlinePlayers(Integer.parseInt(report.substring(6)));
				batch.add(n);
				if (batch.size() == 3) {
					service.doService(batch);
					batch.clear();
				}
			}
			// Sends what is left after the loop, here the last report.
			service.doService(batch);
			List<Object[]> rows = sql("select HOUR_NUM, MAX_ONLINE from THOUR_STAT where SEVER=? order by HOUR_NUM", T + "m");
			assertEquals("[10, 55][11, 120]", Arrays.toString(rows.get(0)) + Arrays.toString(rows.get(1)));
			assertEquals(2, rows.size());
		} finally {
			sql("delete from THOUR_STAT where SEVER=?", T + "m");
		}
	}

	/** Level stats upsert on player and level; hour stats on server, day and hour; players on name and server. */
	@Test
	public void upserts() throws Exception {
		LevelStatManagerImpl levels = (LevelStatManagerImpl) spring.getBean("levelStatManager");
		HourStatManagerImpl hours = (HourStatManagerImpl) spring.getBean("hourStatManager");
		PlayerManagerImpl players = (PlayerManagerImpl) spring.getBean("playerManager");
		try {
			// Two passes, online 10 then 20; each saves a level row, hour rows 7 and 8 with
			// maxOnline online + hour, and player sun with level online.
			for (int online : new int[] { 10, 20 }) {
				LevelStat l = new LevelStat();
				l.setPlayerId(-28L);
				l.setLevel(3);
				l.setOnlineTime(online);
				levels.addOrUpdateLevelStat(new ArrayList<LevelStat>(Arrays.asList(l)));
				for (int hour : new int[] { 7, 8 }) {
					HourStat h = new HourStat();
					h.setSever(T + "h");
					h.setDate(new Date(DateTimeTools.tranDatetimeLong("2012-02-14 0" + hour + ":30:00", DateTimeTools.DATE_TIME_FORMAT_STR)));
					h.setHourNum(hour);
					h.setMaxOnline(online + hour);
					hours.addOrUpdateHourStat(new ArrayList<HourStat>(Arrays.asList(h)));
				}
				Player p = new Player();
				p.setPlayerName("sun");
				p.setSever(T + "h");
				p.setCurrentLevel(String.valueOf(online));
				players.addOrUpdatePlayer(new ArrayList<Player>(Arrays.asList(p)));
			}
			// One level row, holding the second pass's 20.
			assertEquals("[3, 20]", Arrays.toString(sql("select PLAYER_LEVEL, ONLINE_TIME from TLEVEL_STAT where PLAYER_ID=-28").get(0)));
			assertEquals(1, sql("select 1 from TLEVEL_STAT where PLAYER_ID=-28").size());
			// Each hour holds the second pass's value: 20 + 7 = 27 and 20 + 8 = 28.
			assertEquals("[7, 27][8, 28]", Arrays.toString(sql("select HOUR_NUM, MAX_ONLINE from THOUR_STAT where SEVER=? order by HOUR_NUM", T + "h").get(0))
					+ Arrays.toString(sql("select HOUR_NUM, MAX_ONLINE from THOUR_STAT where SEVER=? order by HOUR_NUM", T + "h").get(1)));
			// The second save of sun updated the one player row to level "20".
			assertEquals("[20]", Arrays.toString(sql("select CURRENT_LEVEL from TPLAYER where SEVER=?", T + "h").get(0)));
			assertEquals(1, sql("select 1 from TPLAYER where SEVER=?", T + "h").size());
		} finally {
			sql("delete from TLEVEL_STAT where PLAYER_ID=-28");
			sql("delete from THOUR_STAT where SEVER=?", T + "h");
			sql("delete from TPLAYER where SEVER=?", T + "h");
		}
	}
}
