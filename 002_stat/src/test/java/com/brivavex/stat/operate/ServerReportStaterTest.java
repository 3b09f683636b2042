/*
 * Runs the serverReportStater task from the Spring context over flow log files in a temporary
 * folder and checks the server_report row it stores for each server and day. day writes one
 * player's records: a create, two logins, a logout and an expense. Each record is formatted by the
 * layout of the appender set on that flow's logger and appended to a file named after the flow
 * plus ".log." and the day. report waits up to about ten seconds for the row, then reads its
 * figures as one slash-joined string. The rt-ss servers are recreated before each test, and their
 * rows are deleted again afterwards.
 */
package com.brivavex.stat.operate;

import static org.junit.Assert.assertEquals;

import com.brivavex.stat.model.*;
import com.brivavex.stat.service.ServerManager;
import com.brivavex.tools.timer.Executable;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;

import javax.sql.DataSource;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * J18: the server report of a day from that day's flow log files, written with the appenders'
 * layouts of the shipped log4j.properties. Servers "rt-ss1"/"rt-ss2", days 2002-10-10/11.
 */
public class ServerReportStaterTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	ClassPathXmlApplicationContext ctx;
	JdbcTemplate jdbc;
	/**
	 * Database ids of rt-ss1 and rt-ss2; the server column of server_report holds these ids.
	 */
	long s1, s2;

	@Before
	public void start() {
		ctx = new ClassPathXmlApplicationContext("applicationContext.xml");
		jdbc = new JdbcTemplate(ctx.getBean("dataSource", DataSource.class));
		// Leftovers of an earlier run are cleared before the servers are created.
		cleanup();
		s1 = server("rt-ss1");
		s2 = server("rt-ss2");
	}

	@After
	public void stop() {
		cleanup();
		ctx.close();
	}

	void cleanup() {
		jdbc.update("delete from server_report where createdate in ('2002-10-10','2002-10-11')");
		jdbc.update("delete from server where name like 'rt-ss%'");
	}

	long server(String name) {
		Server s = new Server();
		s.setName(name);
		return ServerManager.getInstance().createServer(s).getId();
	}

	/** Appends the message to the day's file of the flow, formatted as its appender does. */
	void log(Class<?> flow, String appender, String file, String day, String message) throws Exception {
		// The event carries the flow class's logger, so the layout formats it the same way it
		// formats that flow's real log lines.
		LoggingEvent e = new LoggingEvent(Logger.class.getName(), Logger.getLogger(flow), System.currentTimeMillis(), Level.INFO, message, null);
		// Opened in append mode, so several calls for the same flow and day add lines to one file.
		FileOutputStream out = new FileOutputStream(new File(tmp.getRoot(), file + ".log." + day), true);
		out.write(Logger.getLogger(flow).getAppender(appender).getLayout().format(e).getBytes("UTF-8"));
		out.close();
	}

	void day(String day, String player, String user, String server, long online, long spent) throws Exception {
		// Every record of a day is stamped 10:00 on that day.
		long t = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(day + " 10:00").getTime();
		PlayerCreateFlow c = new PlayerCreateFlow();
		c.setPlayername(player);
		c.setUsername(user);
		c.setServer(server);
		c.setTime(t);
		log(PlayerCreateFlow.class, "playerCreate", "playerCreateFlow", day, c.toLogString());
		PlayerLoginFlow l = new PlayerLoginFlow();
		l.setPlayername(player);
		l.setUsername(user);
		l.setServer(server);
		l.setTime(t);
		log(PlayerLoginFlow.class, "playerLogin", "playerLoginFlow", day, l.toLogString());
		// Logged twice, so each player counts two login times.
		log(PlayerLoginFlow.class, "playerLogin", "playerLoginFlow", day, l.toLogString());
		PlayerLogoutFlow o = new PlayerLogoutFlow();
		o.setPlayername(player);
		o.setUsername(user);
		o.setServer(server);
		o.setMap("长安");
		o.setLogintime(t);
		// The logout time is the login time plus the online seconds.
		o.setLogouttime(t + online * 1000);
		o.setOnlinetime(online);
		log(PlayerLogoutFlow.class, "playerLogout", "playerLogoutFlow", day, o.toLogString());
		ExpenseFlow x = new ExpenseFlow();
		x.setPlayername(player);
		x.setUsername(user);
		x.setServer(server);
		x.setAmount(spent);
		x.setTime(t);
		log(ExpenseFlow.class, "expense", "expenseFlow", day, x.toLogString());
	}

	String report(String day, long server) throws Exception {
		// Polls every 100 ms, at most 100 times, until a row exists for the day and server.
		for (int i = 0; i < 100 && jdbc.queryForObject("select count(*) from server_report where createdate=? and server=?",
				Integer.class, day, server) == 0; i++) {
			Thread.sleep(100);
		}
		return jdbc.queryForObject("select concat_ws('/',newplayernum,loginplayernum,logintimes,onlinetime,avgonlinetime,expenseplayernum,"
				+ "expensebalance) from server_report where createdate=? and server=?", String.class, day, server);
	}

	@Test
	public void eachDayRunWritesPerServerRowsFromThatDaysLogFiles() throws Exception {
		day("2002-10-10", "rt-a", "rt-u1", "rt-ss1", 600, 25);
		day("2002-10-10", "rt-b", "rt-u2", "rt-ss1", 300, 10);
		day("2002-10-10", "rt-c", "rt-u2", "rt-ss2", 100, 5);
		day("2002-10-11", "rt-a", "rt-u1", "rt-ss1", 60, 7);
		Executable task = ctx.getBean("serverReportStater", Executable.class);
		task.execute(new String[] { "2002-10-10", tmp.getRoot().getPath() });
		// Worked figures for rt-ss1 on 2002-10-10: rt-a and rt-b give 2 new and 2 logged-in
		// players and 4 logins, online time is 600+300=900 with an average of 900/2=450, and 2
		// paying players spend 25+10=35.
		assertEquals("2/2/4/900/450/2/35", report("2002-10-10", s1));
		// Only rt-c played on rt-ss2 that day, so every count is 1 and the online figures are its
		// own 100 seconds.
		assertEquals("1/1/2/100/100/1/5", report("2002-10-10", s2));
		Thread.sleep(500);
		// the scheduler runs the same instance every day
		task.execute(new String[] { "2002-10-11", tmp.getRoot().getPath() });
		assertEquals("1/1/2/60/60/1/7", report("2002-10-11", s1));
		// On 2002-10-11 only rt-ss1 has records, yet rt-ss2 still gets a row, with all figures
		// zero.
		assertEquals("no files of the day for it", "0/0/0/0/0/0/0", report("2002-10-11", s2));
	}
}
