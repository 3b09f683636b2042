/*
 * Runs the statistics server end to end. start seeds the sub-system's queue file with one
 * registration, builds the Spring context with the auth and queue file paths pointed at temp
 * files, and starts the gateway on PORT. Each test then sends game-side request messages through
 * the shared StatConnector or a raw socket. It polls the database, or the log captured by CAPTURE
 * into LOG, until the expected result appears. Because results are written in the background,
 * every check polls up to a time bound rather than reading once. stop waits before deleting the
 * it- rows, so that late writes are removed too.
 */
package com.brivavex.stat.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brivavex.gamegateway.GameGateway;
import com.brivavex.gamegateway.inner.GameSubSystem;
import com.brivavex.stat.message.*;
import com.brivavex.stat.model.*;
import com.brivavex.tools.queue.AdvancedFilePersistentQueue;
import com.brivavex.tools.transport.AbstractMessageFactory;
import com.brivavex.tools.transport.RequestMessage;

import java.io.File;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import javax.sql.DataSource;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.beans.factory.config.PropertyOverrideConfigurer;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * J04-J15 and the intake rules: the Spring context of applicationContext.xml behind the gateway
 * stand-in on 127.0.0.1:38100, messages sent as a game server sends them. Names start with "it-",
 * times lie in October 2002; the sub-system's auth and queue files are in a temp folder.
 */
public class StatServerTest {

	/**
	 * JUnit creates the folder before start and deletes it after stop, so the auth and queue files
	 * exist for the whole class.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	static final int PORT = 38100;
	/**
	 * Appender events arrive on server threads while tests read the list, hence the synchronized
	 * wrapper. Iterating still needs the list's own lock, which logged and count take.
	 */
	static final List<String> LOG = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * Stores only the rendered message text and needs no layout, so tests match on the message
	 * alone.
	 */
	static final AppenderSkeleton CAPTURE = new AppenderSkeleton() {
		protected void append(LoggingEvent e) {
			LOG.add(e.getRenderedMessage());
		}
		public void close() {
		}
		public boolean requiresLayout() {
			return false;
		}
	};
	static ClassPathXmlApplicationContext ctx;
	static GameGateway gateway;
	static JdbcTemplate jdbc;
	static StatConnector connector = new StatConnector("127.0.0.1", PORT);
	static File auth;
	/**
	 * The event time set in every flow, in epoch milliseconds. It is parsed once in start in the
	 * default time zone.
	 */
	static long T;

	@BeforeClass
	public static void start() throws Exception {
		T = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2002-10-05 10:00").getTime();
		auth = tmp.newFile("auth.txt");
		Files.write(auth.toPath(), "127.0.0.1\n".getBytes());
		File queue = new File(tmp.getRoot(), "queue/stat.queue");
		// Pushed before the context exists, so the sub-system has to find this request in the file
		// when it starts; j04 checks that it gets stored.
		new AdvancedFilePersistentQueue(queue, 1000, 1L << 26).push(register("it-q", false));
		// Attached before the context is built, so lines logged during startup, such as auth-file
		// reloads, are captured as well.
		Logger.getLogger(StatSubSystem.class).addAppender(CAPTURE);
		// false defers refresh, so the property override can be registered before any bean is
		// created.
		ctx = new ClassPathXmlApplicationContext(new String[] { "applicationContext.xml" }, false);
		Properties p = new Properties();
		// PropertyOverrideConfigurer keys take the form bean name dot property, so these set
		// authFile and queueFile on the statSubSystem bean.
		p.setProperty("statSubSystem.authFile", auth.getPath());
		p.setProperty("statSubSystem.queueFile", queue.getPath());
		PropertyOverrideConfigurer override = new PropertyOverrideConfigurer();
		override.setProperties(p);
		ctx.addBeanFactoryPostProcessor(override);
		ctx.refresh();
		jdbc = new JdbcTemplate(ctx.getBean("dataSource", DataSource.class));
		// The gateway gets the context's message factory and every GameSubSystem bean, and listens
		// on the test port.
		gateway = new GameGateway(ctx.getBean(AbstractMessageFactory.class),
				new ArrayList<GameSubSystem>(ctx.getBeansOfType(GameSubSystem.class).values()), "127.0.0.1", PORT);
		gateway.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		gateway.close();
		Thread.sleep(2500); // the managers' writers catch up
		// Rows keyed by user id are found through a subquery on the it- user names. These deletes
		// must therefore run before the userstat rows are removed.
		String users = " in (select id from userstat where username like 'it-%')";
		for (String t : new String[] { "playerlogin", "playerlogout", "playerlevelup", "saving_yuanbao", "article_stat", "player_saving", "player_expense" }) {
			jdbc.update("delete from " + t + " where userid" + users);
		}
		// onlineplayer rows are found through their server's name, so this too must come before
		// the server rows are deleted.
		jdbc.update("delete from onlineplayer where serverid in (select id from server where name like 'it-%')");
		jdbc.update("delete from playerstat where username like 'it-%'");
		jdbc.update("delete from userstat where username like 'it-%'");
		// key is a reserved word in MySQL syntax, hence the backticks.
		jdbc.update("delete from channelitem where `key` like 'it-%'");
		jdbc.update("delete from channel where `key` like 'it-%'");
		for (String t : new String[] { "server", "map", "city", "province", "pay_medium", "pay_platform", "saving_reason", "expense_reason" }) {
			jdbc.update("delete from " + t + " where name like 'it-%'");
		}
		// Table names are built from a stem and a suffix. For the suffix starting with 2 the
		// column matched is puser; otherwise the suffix is itself the column name. A failing
		// delete is ignored.
		for (String t : new String[] { "saving", "savingrmb" }) {
			for (String c : new String[] { "puser", "player", "server", "porder", "200210" }) {
				try {
					jdbc.update("delete from stat_" + t + c + " where " + (c.startsWith("2") ? "puser" : c) + " like 'it-%'");
				} catch (Exception e) {
					// no such table
				}
			}
		}
		ctx.close();
	}

	// ---- game-side messages ----

	static RequestMessage register(String user, boolean quick) {
		// Builds a registration with fixed channel, item, province and city names at time T. quick
		// sets the quick-registration flag, which j05 and j12 check through regtype.
		PassportRegisterFlow f = new PassportRegisterFlow();
		f.setUsername(user);
		f.setQuickreg(quick);
		f.setChannel("it-ch");
		f.setChannelname("it-渠道");
		f.setChannelitem("it-ci");
		f.setChannelitemname("it-子渠道");
		f.setProvince("it-省");
		f.setCity("it-市");
		f.setPhone("13800000000");
		f.setTime(T);
		// Each message takes a fresh sequence number from the factory.
		return new PASSPORT_REGISTER_LOG_REQ(StatMessageFactory.nextSequnceNum(), f);
	}

	static RequestMessage create(String user, String player, int deleted) {
		// deleted 1 marks the character as deleted, as j06 expects to see in the row.
		PlayerCreateFlow f = new PlayerCreateFlow();
		f.setUsername(user);
		f.setPlayername(player);
		f.setServer("it-s1");
		f.setCareer("少林");
		f.setChannel("it-ch");
		f.setChannelname("it-渠道");
		f.setChannelitem("it-ci");
		f.setChannelitemname("it-子渠道");
		f.setDeleted(deleted);
		f.setTime(T);
		return new PLAYER_CREATE_LOG_REQ(StatMessageFactory.nextSequnceNum(), f);
	}

	static RequestMessage pay(String user, String player, String map, String order) {
		// A recharge of 100 with rmb 10 at time T; only the map and order vary per call.
		SavingYuanbaoFlow f = new SavingYuanbaoFlow();
		f.setUsername(user);
		f.setPlayername(player);
		f.setServer("it-s1");
		f.setMap(map);
		f.setChannel("it-ch");
		f.setChannelname("it-渠道");
		f.setChannelitem("it-ci");
		f.setChannelitemname("it-子渠道");
		f.setOrder(order);
		f.setAmount(100);
		f.setRmb(10);
		f.setTime(T);
		return new SAVING_YUANBAO_LOG_REQ(StatMessageFactory.nextSequnceNum(), f);
	}

	static void send(RequestMessage... reqs) throws Exception {
		for (RequestMessage r : reqs) {
			// Sends the messages one at a time, in the order given, over the shared connector.
			connector.sendMessage(r);
		}
	}

	static String user(String u) throws Exception {
		// Registers the user and creates its first character, named with a -p1 suffix, and returns
		// that name.
		send(register(u, false), create(u, u + "-p1", 0));
		return u + "-p1";
	}

	static void await(String expected, String sql) throws Exception {
		// Polls every 100 ms, at most 150 times (about 15 s), until the query yields expected. A
		// query that fails or finds no row counts as not yet. The assert message is the SQL, so a
		// failure names the query.
		String s = null;
		for (int i = 0; i < 150 && !expected.equals(s); i++) {
			Thread.sleep(100);
			try {
				s = jdbc.queryForObject(sql, String.class);
			} catch (Exception e) {
				// no row yet
			}
		}
		assertEquals(sql, expected, s);
	}

	static void awaitLog(String part) throws Exception {
		// Up to 100 polls of 100 ms, about 10 s.
		for (int i = 0; i < 100 && !logged(part); i++) {
			Thread.sleep(100);
		}
		assertTrue(part, logged(part));
	}

	static boolean logged(String part) {
		// Iterating a synchronized list requires holding its lock; otherwise an appender add
		// during the loop could throw ConcurrentModificationException.
		synchronized (LOG) {
			for (String s : LOG) {
				if (s.contains(part)) {
					return true;
				}
			}
		}
		return false;
	}

	static String u(String user, String cols) {
		// Joins the listed columns with ':' into one string, so several values are checked by one
		// await. concat_ws skips NULL values, so a null shortens the string instead of showing up.
		// The name is spliced in quotes, so it must contain none.
		return "select concat_ws(':'," + cols + ") from userstat where username='" + user + "'";
	}

	static String p(String player, String cols) {
		return "select concat_ws(':'," + cols + ") from playerstat where name='" + player + "'";
	}

	/**
	 * The text ends with an open quote, so callers append the user name and then "')".
	 */
	static final String UID = " where userid=(select id from userstat where username='";

	// ---- jobs ----

	@Test
	public void j04RequestLeftInTheQueueFileIsStoredAfterStart() throws Exception {
		// The registration pushed to the queue file in start must be stored without ever being
		// sent.
		await("1", "select count(*) from userstat where username='it-q'");
	}

	@Test
	public void j05RegistrationStoresUserChannelAndRegion() throws Exception {
		// The joins also require the channel item to belong to its channel and the city to its
		// province, not just matching names.
		send(register("it-reg", true));
		await("it-reg:it-渠道:it-子渠道:it-省:it-市:1:0:13800000000", "select concat_ws(':',u.username,c.name,ci.name,p.name,ct.name,u.regtype,u.playernum,u.mobile)"
				+ " from userstat u join channel c on c.id=u.channel join channelitem ci on ci.id=u.channelitem and ci.channelid=c.id"
				+ " join province p on p.id=u.province join city ct on ct.id=u.city and ct.provinceid=p.id where u.username='it-reg' and c.`key`='it-ch'");
	}

	@Test
	public void j06CreateAndDeleteCharacters() throws Exception {
		user("it-cr");
		// p2 is created and then sent again with deleted 1; its row must keep deleted 1, and both
		// characters must be at level 1.
		send(create("it-cr", "it-cr-p2", 0), create("it-cr", "it-cr-p2", 1));
		await("it-cr-p1:0:1,it-cr-p2:1:1", "select group_concat(concat_ws(':',p.name,p.deleted,p.nowlevel) order by p.name)"
				+ " from playerstat p join server s on s.id=p.server where p.username='it-cr' and s.name='it-s1'");
		// playernum is 2, for p1 and p2; the repeated create of p2 isn't counted again.
		await("2", u("it-cr", "playernum"));
	}

	@Test
	public void j07LoginCountsUserAndPlayer() throws Exception {
		String player = user("it-in");
		PlayerLoginFlow f = new PlayerLoginFlow();
		f.setUsername("it-in");
		f.setPlayername(player);
		f.setServer("it-s1");
		f.setLevel(3);
		f.setCareer("少林");
		f.setChannel("it-ch");
		f.setChannelitem("it-ci");
		f.setTime(T);
		// The same login flow sent twice gives two login rows and raises logintimes to 2 for both
		// the user and the player.
		send(new PLAYER_LOGIN_LOG_REQ(StatMessageFactory.nextSequnceNum(), f), new PLAYER_LOGIN_LOG_REQ(StatMessageFactory.nextSequnceNum(), f));
		await("2:3", "select concat_ws(':',count(*),max(playerlevel)) from playerlogin" + UID + "it-in')");
		await("2", u("it-in", "logintimes"));
		// lastlogintime is kept as epoch milliseconds, so it must equal T exactly.
		await("2:" + T, p(player, "logintimes,lastlogintime"));
	}

	/**
	 * The user was never registered and its channel is new. The login must still be stored, with
	 * the channel created from the names in the flow, and the logout adds its online time to the
	 * user.
	 */
	@Test
	public void j07LoginOfUnregisteredUserOnNewChannelThenLogout() throws Exception {
		PlayerLoginFlow f = new PlayerLoginFlow();
		f.setUsername("it-ul");
		f.setPlayername("it-ul-p1");
		f.setServer("it-s1");
		f.setChannel("it-ch-ul");
		f.setChannelname("it-新渠道");
		f.setChannelitem("it-ci-ul");
		f.setChannelitemname("it-新子渠道");
		f.setTime(T);
		PlayerLogoutFlow out = new PlayerLogoutFlow();
		out.setUsername("it-ul");
		out.setPlayername("it-ul-p1");
		out.setServer("it-s1");
		out.setChannel("it-ch-ul");
		out.setChannelname("it-新渠道");
		out.setChannelitem("it-ci-ul");
		out.setChannelitemname("it-新子渠道");
		out.setLogintime(T);
		out.setLogouttime(T + 600000);
		out.setOnlinetime(600000);
		send(new PLAYER_LOGIN_LOG_REQ(StatMessageFactory.nextSequnceNum(), f), new PLAYER_LOGOUT_LOG_REQ(StatMessageFactory.nextSequnceNum(), out));
		await("1:it-新渠道", "select concat_ws(':',count(*),max(c.name)) from playerlogin l join channel c on c.id=l.channelid" + UID + "it-ul')");
		await("600000", u("it-ul", "onlinetime"));
	}

	@Test
	public void j08LogoutAddsOnlineTimeAndMap() throws Exception {
		String player = user("it-out");
		PlayerLogoutFlow f = new PlayerLogoutFlow();
		f.setUsername("it-out");
		f.setPlayername(player);
		f.setServer("it-s1");
		f.setCareer("少林");
		f.setMap("it-map");
		f.setLogintime(T);
		f.setLogouttime(T + 600000);
		f.setOnlinetime(600000);
		send(new PLAYER_LOGOUT_LOG_REQ(StatMessageFactory.nextSequnceNum(), f));
		// The map named in the logout must be created and linked from both the logout row and the
		// player.
		await("1:600000:it-map", "select concat_ws(':',count(*),max(l.onlinetime),max(m.name)) from playerlogout l join map m on m.id=l.mapid"
				+ UID + "it-out')");
		await("600000", u("it-out", "onlinetime"));
		await("600000:it-map", "select concat_ws(':',p.onlinetime,m.name) from playerstat p join map m on m.id=p.map where p.name='" + player + "'");
	}

	@Test
	public void j09LevelUpRaisesLevels() throws Exception {
		String player = user("it-lv");
		PlayerLevelUpFlow f = new PlayerLevelUpFlow();
		f.setUsername("it-lv");
		f.setPlayername(player);
		f.setServer("it-s1");
		f.setCareer("少林");
		f.setMap("it-map");
		f.setNowlevel(5);
		f.setTime(T);
		send(new PLAYER_LEVELUP_LOG_REQ(StatMessageFactory.nextSequnceNum(), f));
		// One level-up row must exist, and both the user's and the player's nowlevel must become
		// 5.
		await("1:5", "select concat_ws(':',count(*),max(nowlevel)) from playerlevelup" + UID + "it-lv')");
		await("5", u("it-lv", "nowlevel"));
		await("5", p(player, "nowlevel"));
	}

	@Test
	public void j10OnlineSnapshotRows() throws Exception {
		// Two snapshots on it-s2 that differ only in map and count. T + 30000 lies 30 s into the
		// minute.
		OnlinePlayerFlow[] flows = new OnlinePlayerFlow[2];
		for (int i = 0; i < 2; i++) {
			flows[i] = new OnlinePlayerFlow();
			flows[i].setServer("it-s2");
			flows[i].setMap("it-map" + i);
			flows[i].setPolcamp("日月盟");
			flows[i].setOnlinenum(10 + i);
			flows[i].setTime(T + 30000);
		}
		send(new ONLINE_PLAYER_LOG_REQ(StatMessageFactory.nextSequnceNum(), flows));
		// The expected stattime is the whole minute, so the stored time is expected to be cut to
		// the minute. The camp name is expected to be stored as id 2.
		await("it-map0:10:2:2002-10-05 10:00:00,it-map1:11:2:2002-10-05 10:00:00", "select group_concat(concat_ws(':',m.name,o.onlinenum,o.polcampid,o.stattime) order by m.name)"
				+ " from onlineplayer o join map m on m.id=o.mapid join server s on s.id=o.serverid where s.name='it-s2'");
	}

	@Test
	public void j11RechargeOnceAndRepeatedOrderRefused() throws Exception {
		// The same order is sent twice. Only one saving_yuanbao row and one set of totals may
		// result, and the repeat must produce the duplicate-order log line.
		String player = user("it-pay");
		SavingYuanbaoFlow f = new SavingYuanbaoFlow();
		f.setUsername("it-pay");
		f.setPlayername(player);
		f.setServer("it-s1");
		f.setCareer("少林");
		f.setMap("未知");
		f.setChannel("it-ch");
		f.setChannelitem("it-ci");
		f.setPlatform("it-平台");
		f.setMedium("it-介质");
		f.setOrder("it-order-1");
		f.setAmount(100);
		f.setRmb(10);
		f.setSucc(true);
		f.setTime(T);
		send(new SAVING_YUANBAO_LOG_REQ(StatMessageFactory.nextSequnceNum(), f), new SAVING_YUANBAO_LOG_REQ(StatMessageFactory.nextSequnceNum(), f));
		awaitLog("[收到重复订单号的充值记录] [it-order-1]");
		// The platform and medium named in the flow must be created, with the medium linked to
		// that platform.
		await("1:100:10:it-平台:it-介质", "select concat_ws(':',count(*),max(y.yuanbao),max(y.rmb),max(pp.name),max(pm.name)) from saving_yuanbao y"
				+ " join pay_platform pp on pp.id=y.platformid join pay_medium pm on pm.id=y.mediumid and pm.platformid=pp.id where y.orderno='it-order-1'");
		await("1:100:10:100", u("it-pay", "savingtimes,savingamount,savingrmb,rmbyuanbao"));
		await("100:10:100", p(player, "totalsavingrmbyuanbao,savingrmb,yuanbao"));
		await("1", "select count(*) from stat_savingrmbporder where porder='it-order-1'");
	}

	@Test
	public void j11RechargeOfPlayerWithoutUserOnNewMapCountedOnce() throws Exception {
		PlayerLevelUpFlow f = new PlayerLevelUpFlow(); // stores the player, not its user
		f.setUsername("it-lvo");
		f.setPlayername("it-lvo-p1");
		f.setServer("it-s1");
		f.setChannel("it-ch");
		f.setChannelname("it-渠道");
		f.setChannelitem("it-ci");
		f.setChannelitemname("it-子渠道");
		f.setNowlevel(5);
		f.setTime(T);
		// The level-up stores the player before the recharge arrives. The recharge must then count
		// once towards the user's and the player's totals and store its new map.
		send(new PLAYER_LEVELUP_LOG_REQ(StatMessageFactory.nextSequnceNum(), f), pay("it-lvo", "it-lvo-p1", "it-map-pay", "it-order-lvo"));
		await("1:it-map-pay", "select concat_ws(':',count(*),max(m.name)) from saving_yuanbao y join map m on m.id=y.mapid where y.orderno='it-order-lvo'");
		await("1:100", u("it-lvo", "savingtimes,savingamount"));
		await("100", p("it-lvo-p1", "totalsavingrmbyuanbao"));
	}

	@Test
	public void j12UpdateRenamesAndMarksQuickUser() throws Exception {
		// The rename finds the character by oldname, so the registration and create must be stored
		// first.
		send(register("it-upd", true), create("it-upd", "it-upd-p1", 0));
		PlayerUpdateFlow f = new PlayerUpdateFlow();
		f.setUsername("it-upd");
		f.setServer("it-s1");
		f.setOldname("it-upd-p1");
		f.setNewname("it-upd-p1b");
		f.setCareer("武当");
		f.setSex((byte) 1);
		f.setTime(T);
		send(new PLAYER_UPDATE_LOG_REQ(StatMessageFactory.nextSequnceNum(), f));
		// The career, given as a name, is expected to be stored as 1, and the sex as 1.
		await("1:1", p("it-upd-p1b", "sex,career"));
		await("2", u("it-upd", "regtype"));
	}

	@Test
	public void j13PurchaseRow() throws Exception {
		String player = user("it-buy");
		ArticleStatFlow f = new ArticleStatFlow();
		f.setUsername("it-buy");
		f.setPlayername(player);
		f.setServer("it-s1");
		f.setCareer("少林");
		f.setMap("未知");
		f.setArticlename("金疮药");
		f.setShopname("it-商城");
		f.setPrice(10);
		f.setCount(2);
		f.setExpense(20);
		f.setCurrencytype(1);
		f.setBuytime(T);
		send(new ARTICLE_FLOW_LOG_REQ(StatMessageFactory.nextSequnceNum(), f));
		// All purchase fields are checked from one row of the buyer's article_stat.
		await("1:金疮药:2:20:1:it-商城", "select concat_ws(':',count(*),max(name),max(count),max(expense),max(currencytype),max(shopname)) from article_stat" + UID + "it-buy')");
	}

	/**
	 * The purchase names a map that isn't stored yet, so it must be created and linked from the
	 * purchase row.
	 */
	@Test
	public void j13PurchaseOnMapNotYetStored() throws Exception {
		String player = user("it-buy2");
		ArticleStatFlow f = new ArticleStatFlow();
		f.setUsername("it-buy2");
		f.setPlayername(player);
		f.setServer("it-s1");
		f.setCareer("少林");
		f.setMap("it-map-buy");
		f.setArticlename("金疮药");
		f.setShopname("it-商城");
		f.setCount(1);
		f.setBuytime(T);
		send(new ARTICLE_FLOW_LOG_REQ(StatMessageFactory.nextSequnceNum(), f));
		await("1:it-map-buy", "select concat_ws(':',count(*),max(m.name)) from article_stat a join map m on m.id=a.map" + UID + "it-buy2')");
	}

	@Test
	public void j14CurrencyInAndOutRows() throws Exception {
		String player = user("it-cur");
		PlayerSavingFlow in = new PlayerSavingFlow();
		in.setUsername("it-cur");
		in.setPlayername(player);
		in.setServer("it-s1");
		in.setSavingReason("it-任务奖励");
		in.setCurrencyType("游戏币");
		in.setSavingAmount(500);
		in.setTime(T);
		PlayerExpenseFlow out = new PlayerExpenseFlow();
		out.setUsername("it-cur");
		out.setPlayername(player);
		out.setServer("it-s1");
		out.setExpenseReason("it-商店购买");
		out.setCurrencyType("绑定元宝");
		out.setExpenseAmount(200);
		out.setFirstexpenseyuanbao(true);
		out.setTime(T);
		send(new PLAYER_SAVING_LOG_REQ(StatMessageFactory.nextSequnceNum(), in), new PLAYER_EXPENSE_LOG_REQ(StatMessageFactory.nextSequnceNum(), out));
		// Restricts both checks to this player on it-s1. Currency names are expected to be stored
		// as 2 for the saving and 1 for the expense.
		String ids = " and x.playerid=(select id from playerstat where name='" + player + "') and x.serverid=(select id from server where name='it-s1')";
		await("1:500:2:it-任务奖励", "select concat_ws(':',count(*),max(x.amount),max(x.currencytype),max(r.name)) from player_saving x"
				+ " join saving_reason r on r.id=x.reasonid" + UID + "it-cur')" + ids);
		await("1:200:1:1:it-商店购买", "select concat_ws(':',count(*),max(x.amount),max(x.currencytype),max(x.firstexpense),max(r.name)) from player_expense x"
				+ " join expense_reason r on r.id=x.reasonid" + UID + "it-cur')" + ids);
		// The saving must also leave exactly one row in stat_savingpuser for the user.
		await("1", "select count(*) from stat_savingpuser where puser='it-cur'");
	}

	@Test
	public void j15LogOnlyKindsAreLogged() throws Exception {
		// These kinds are only logged, and each must produce its label in the log; the deal flow
		// gets one entry in each of its three arrays.
		PlayerMakeDealFlow deal = new PlayerMakeDealFlow();
		deal.setArticleEntityNames(new String[] { "it-物品" });
		deal.setArticleEntityCounts(new int[] { 1 });
		deal.setArticleEntityIndexes(new int[] { 0 });
		PlayerCreateExchangeFlow order = new PlayerCreateExchangeFlow();
		order.setEtype("卖单");
		PlayerFinishExchangeFlow finish = new PlayerFinishExchangeFlow();
		finish.setEtype("卖单");
		PlayerCancelExchangeFlow cancel = new PlayerCancelExchangeFlow();
		cancel.setEtype("卖单");
		PlayerStudySkillFlow skill = new PlayerStudySkillFlow();
		skill.setSkillname("罗汉拳");
		VisitFlow visit = new VisitFlow();
		visit.setIp("it-visit");
		// Visit flows log through their own logger, so the appender is attached to it as well.
		Logger.getLogger(VisitFlow.class).addAppender(CAPTURE);
		// One sequence number is shared by all fifteen messages.
		long s = StatMessageFactory.nextSequnceNum();
		send(new VISIT_LOG_REQ(s, visit), new DOWNLOAD_LOG_REQ(s, new DownloadFlow()), new JAR_UPDATE_LOG_REQ(s, new JarUpdateFlow()),
				new PLAYER_ENTER_GAME_LOG_REQ(s, new PlayerEnterGameFlow()), new PLAYER_LEAVE_GAME_LOG_REQ(s, new PlayerLeaveGameFlow()),
				new PLAYER_USE_ARTICLE_LOG_REQ(s, new PlayerUseArticleFlow()), new PLAYER_MAKE_DEAL_LOG_REQ(s, deal),
				new AUCTION_CREATE_LOG_REQ(s, new AuctionCreateFlow()), new AUCTION_UPDATE_LOG_REQ(s, new AuctionUpdateFlow()),
				new AUCTION_FINISH_LOG_REQ(s, new AuctionFinishFlow()), new PLAYER_CREATE_EXCHANGE_LOG_REQ(s, order),
				new PLAYER_FINISH_EXCHANGE_LOG_REQ(s, finish), new PLAYER_CANCEL_EXCHANGE_LOG_REQ(s, cancel),
				new PLAYER_STUDY_SKILL_LOG_REQ(s, skill), new PLAYER_ADD_EXP_LOG_REQ(s, new PlayerAddExpFlow()));
		for (String label : new String[] { "[访问日志]", "[下载日志]", "[Jar包升级]", "[进入地图]", "[离开地图]", "[使用物品]", "[达成交易]",
				"[创建拍卖]", "[更新拍卖]", "[完成拍卖]", "[元宝交易所下单]", "[元宝交易所成交]", "[元宝交易所撤单]", "[加技能点]", "[获得经验值]" }) {
			awaitLog(label);
		}
		// Matches the visit flow's whole log string exactly, not just a label.
		assertTrue("visit flow under its own category", LOG.contains(visit.toLogString()));
	}

	// ---- rules ----

	static byte[] frame(RequestMessage r) {
		// Serialises one message into a buffer of exactly its own length, so it can be written raw
		// to a socket.
		ByteBuffer b = ByteBuffer.allocate(r.getLength());
		r.writeTo(b);
		return b.array();
	}

	@Test
	public void unknownTypeIsRefusedAndTheConnectionGoesOn() throws Exception {
		Socket socket = new Socket("127.0.0.1", PORT);
		OutputStream out = socket.getOutputStream();
		// A 16-byte frame: length 16, a type the factory doesn't know, then two more ints. The
		// registration written after it on the same socket must still be stored.
		out.write(ByteBuffer.allocate(16).putInt(16).putInt(0x7F7F7F7F).putInt(1).putInt(0).array());
		out.write(frame(register("it-unk", false)));
		out.flush();
		await("1", "select count(*) from userstat where username='it-unk'");
		socket.close();
	}

	@Test(timeout = 60000)
	public void unlistedAddressIsCutOffUntilTheAuthFileListsItAgain() throws Exception {
		// Counts the reload-finished lines before the change and then waits for one more, so the
		// new list is in force before connecting.
		int reloads = count("[configure_auth_file] [finish]");
		Files.write(auth.toPath(), "10.1.2.3\n".getBytes());
		while (count("[configure_auth_file] [finish]") == reloads) {
			Thread.sleep(100);
		}
		Socket socket = new Socket("127.0.0.1", PORT);
		socket.setSoTimeout(10000);
		socket.getOutputStream().write(frame(register("it-cut", false)));
		// read returns -1 once the server closes the connection; the 10 s socket timeout stops a
		// hung read from blocking the test.
		assertEquals("connection cut", -1, socket.getInputStream().read());
		socket.close();
		awaitLog("[非验证客户端] [断开连接] [127.0.0.1]");

		// Restores the list and waits for a second reload, so this test and the later ones can
		// connect again.
		Files.write(auth.toPath(), "127.0.0.1\n".getBytes());
		while (count("[configure_auth_file] [finish]") == reloads + 1) {
			Thread.sleep(100);
		}
		send(register("it-cut2", false));
		await("1", "select count(*) from userstat where username='it-cut2'");
		// The registration sent while cut off must never have been stored.
		assertEquals("0", jdbc.queryForObject("select count(*) from userstat where username='it-cut'", String.class));
	}

	/**
	 * Counts every captured line that contains part; unlike logged, it lets a caller notice one
	 * more occurrence.
	 */
	static int count(String part) {
		int n = 0;
		synchronized (LOG) {
			for (String s : LOG) {
				n += s.contains(part) ? 1 : 0;
			}
		}
		return n;
	}

	@Test
	public void failedMessageIsRetriedAfterTheOnesBehindIt() throws Exception {
		// The update comes first, before its user and character exist.
		PlayerUpdateFlow f = new PlayerUpdateFlow();
		f.setUsername("it-late");
		f.setServer("it-s1");
		f.setOldname("it-late-p1");
		f.setNewname("it-late-p1b");
		f.setCareer("武当");
		// the update fails while its user is unknown, and succeeds once retried behind the registration
		Socket socket = new Socket("127.0.0.1", PORT);
		java.io.ByteArrayOutputStream frames = new java.io.ByteArrayOutputStream();
		for (RequestMessage r : new RequestMessage[] { new PLAYER_UPDATE_LOG_REQ(StatMessageFactory.nextSequnceNum(), f),
				register("it-late", true), create("it-late", "it-late-p1", 0) }) {
			frames.write(frame(r));
		}
		// All three frames go out in one write on one socket, which fixes their order.
		socket.getOutputStream().write(frames.toByteArray());
		await("2", u("it-late", "regtype"));
		await("1", "select count(*) from playerstat where name='it-late-p1b'");
		socket.close();
	}

	/**
	 * The update names a user that never exists. It must log the failure, and its own line must
	 * appear six times, once for each try.
	 */
	@Test
	public void messageFailingSixTimesIsDropped() throws Exception {
		PlayerUpdateFlow f = new PlayerUpdateFlow();
		f.setUsername("it-nobody");
		f.setServer("it-s1");
		send(new PLAYER_UPDATE_LOG_REQ(StatMessageFactory.nextSequnceNum(), f));
		awaitLog("[处理日志消息失败] [发生异常] [用户名:it-nobody]");
		assertEquals(6, count("[角色修改] [用户名:it-nobody]"));
	}
}
