/*
 * Checks the statistics client against a local HTTP server that is started once for the whole
 * class. The server's handler decodes each form body into a map and adds it to the shared posts
 * queue, which the tests read in arrival order with a timeout. Further tests cover per-action
 * queueing under concurrent senders, a client that was never opened, JSON decoding of unknown
 * fields and bad input, and doPost against an error path.
 */
package com.brivavex.stat.sanguo;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.brivavex.stat.sanguo.client.StatClientService;
import com.brivavex.stat.sanguo.newuserstat.UserStep;
import com.brivavex.stat.sanguo.tools.HttpURLUtils;
import com.brivavex.stat.sanguo.tools.JacksonManager;
import com.brivavex.stat.sanguo.userstat.User;
import com.brivavex.tools.queue.DefaultQueue;
import com.sun.net.httpserver.HttpServer;

/**
 * J21: the game-side client posts each report as j (JSON) and action; and the JSON and HTTP rules it rests on.
 */
public class StatClientServiceTest {

	private static HttpServer server;
	/**
	 * Filled by the server thread and drained by poll; being static, any post a test leaves unread
	 * stays queued for the next test.
	 */
	private static final LinkedBlockingQueue<Map<String, String>> posts = new LinkedBlockingQueue<Map<String, String>>();

	@BeforeClass
	public static void listen() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 28032), 0);
		server.createContext("/", ex -> {
			InputStream in = ex.getRequestBody();
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			for (int c; (c = in.read()) >= 0;) {
				b.write(c);
			}
			Map<String, String> form = new HashMap<String, String>();
			for (String kv : b.toString("UTF-8").split("&")) {
				// Limit 2 splits only at the first '=', so a value that contains '=' stays whole.
				String[] p = kv.split("=", 2);
				form.put(p[0], URLDecoder.decode(p[1], "UTF-8"));
			}
			// Only the path /fail gets status 500 and stays off the queue; /stat and any other
			// path get 200.
			int code = ex.getRequestURI().getPath().equals("/fail") ? 500 : 200;
			if (code == 200) {
				posts.add(form);
			}
			// Length -1 sends the status with no response body.
			ex.sendResponseHeaders(code, -1);
			ex.close();
		});
		server.start();
	}

	@AfterClass
	public static void close() {
		server.stop(0);
	}

	@Test
	public void postsEachReport() throws Exception {
		StatClientService client = new StatClientService();
		client.setOpenning(true);
		client.setReqUrl("http://127.0.0.1:28032/stat");
		client.initialize();
		try {
			User user = new User();
			user.setCookieId("c-28032");
			user.setStep(User.Step.访问注册页.getStep());
			user.setUserName("张三");
			user.setpDeivce("pd");
			client.sendUserLog(1, user);
			// poll gives null if no post arrives within 15 seconds, so a lost report fails here
			// rather than hanging.
			Map<String, String> p = posts.poll(15, TimeUnit.SECONDS);
			assertEquals("1", p.get("action"));
			assertTrue(p.get("j").contains("\"pDeivce\":\"pd\""));
			User got = JacksonManager.getInstance().jsonDecodeEntity(p.get("j"), User.class);
			assertEquals("张三", got.getUserName());
			assertEquals(2, got.getStep());

			// a step without a version is not reported
			UserStep noVersion = new UserStep();
			noVersion.setUuid("u-none");
			// The queue is first in, first out: had this step been posted, the next poll would
			// return it and the uuid check below would fail.
			client.sendUserStepLog(1, noVersion);
			UserStep step = new UserStep();
			step.setUuid("u-28032");
			step.setVersion("1.0");
			step.sethPage(2);
			client.sendUserStepLog(1, step);
			p = posts.poll(15, TimeUnit.SECONDS);
			assertEquals("9", p.get("action"));
			UserStep gotStep = JacksonManager.getInstance().jsonDecodeEntity(p.get("j"), UserStep.class);
			assertEquals("u-28032", gotStep.getUuid());
			assertEquals(2, gotStep.gethPage());
		} finally {
			client.stop();
		}
	}

	/** Reports of a new action from several threads at once all land in that action's one queue. */
	@Test
	public void concurrentReportsShareOneQueue() throws Exception {
		StatClientService client = new StatClientService();
		client.initialize();
		client.setOpenning(true);
		// Many rounds raise the chance that the threads race on creating the queue for action 9.
		for (int round = 0; round < 300; round++) {
			// A fresh empty map each round makes action 9 new, so its queue is created during the
			// race.
			client.setQueueMap(new HashMap<Integer, DefaultQueue>());
			CountDownLatch go = new CountDownLatch(1);
			Thread[] senders = new Thread[4];
			for (int i = 0; i < senders.length; i++) {
				senders[i] = new Thread(() -> {
					try {
						go.await();
					} catch (InterruptedException e) {
						return;
					}
					client.addRequestMessage(9, "{}");
				});
				senders[i].start();
			}
			go.countDown();
			for (Thread t : senders) {
				t.join();
			}
			// All four messages must sit in one queue; two racing threads each creating a queue
			// would leave fewer.
			assertEquals(senders.length, client.getQueueMap().get(9).size());
		}
	}

	@Test
	public void closedClientSendsNothing() throws Exception {
		StatClientService client = new StatClientService();
		client.setReqUrl("http://127.0.0.1:28032/stat");
		client.initialize();
		// setOpenning(true) is never called, and the test expects the report to be dropped before
		// any queue is made.
		client.sendUserLog(1, new User());
		assertTrue(client.getQueueMap().isEmpty());
	}

	@Test
	public void jsonDecodeIgnoresUnknownAndRefusesBadJson() {
		User u = JacksonManager.getInstance().jsonDecodeEntity("{\"cookieId\":\"c\",\"extra\":1}", User.class);
		assertEquals("c", u.getCookieId());
		// Malformed JSON is expected to give null rather than throw.
		assertNull(JacksonManager.getInstance().jsonDecodeEntity("{not json", User.class));
	}

	@Test(expected = java.io.IOException.class)
	public void doPostThrowsOnFailure() throws Exception {
		HttpURLUtils.doPost("http://127.0.0.1:28032/fail", new HashMap<String, String>());
	}
}
