/*
 * Runs the stat client against a receiver hosted in embedded Jetty on a fixed local port, and uses
 * a throwaway HttpServer where reply codes must be controlled. setUp writes properties files into
 * a temporary directory, starts the receiver, and then configures and starts the client sender, so
 * the tests share one receiver and the singletons. Results are checked by polling DataManager's
 * disk caches, which are keyed platform_game_area_item and whose entries are keyed by item name
 * plus the day.
 */
package com.brivavex.stat;

import static org.junit.Assert.*;

import com.brivavex.stat.client.ClientConfigure;
import com.brivavex.stat.client.StatClientManager;
import com.brivavex.stat.client.StatCollector;
import com.brivavex.stat.client.StatSender;
import com.brivavex.stat.client.test.MemoryStatItem;
import com.brivavex.stat.client.test.OnlinePlayerStatItem;
import com.brivavex.stat.core.AbstractStatItem;
import com.brivavex.stat.core.DefaultData;
import com.brivavex.stat.core.Server;
import com.brivavex.stat.interfaces.StatData;
import com.brivavex.stat.interfaces.StatItem;
import com.brivavex.stat.server.DataManager;
import com.brivavex.stat.server.StatIncepter;
import com.brivavex.tools.cache.diskcache.DiskCache;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.*;

/** J01 (client sender) and J02 (receiver) against the real servlet and listener in Jetty. */
public class StatClientReceiverTest {

	static final int PORT = 18091, FAKE_PORT = 18092;
	static File dir;
	static org.eclipse.jetty.server.Server jetty;

	@BeforeClass
	public static void setUp() throws Exception {
		dir = Files.createTempDirectory("stat001").toFile();
		// Lowers DataManager's private static frequency to 200 through reflection. This happens
		// before startReceiver, so the value is in place when the listener starts.
		Field f = DataManager.class.getDeclaredField("frequency");
		f.setAccessible(true);
		f.set(null, 200L);
		startReceiver();
		File props = new File(dir, "client.properties");
		// pc, g and 1 become the platform, game and area parts of the cache key pc_g_1_... that
		// senderPostsBatchToReceiver waits for.
		write(props, "serverip=127.0.0.1\nserverport=" + PORT + "\ngameName=g\narea=1\nplatform=pc\ndes=d\n"
				+ "diskcachepath=" + dir + "/client\nshowPlatform=PC\nshowName=G\n");
		// Order matters here: the configuration is loaded first, and the sender's frequency is set
		// to 200 before StatSender.init is called.
		ClientConfigure.init(props.getPath());
		StatSender.getInstance().setFrequency(200);
		StatSender.init();
	}

	@AfterClass
	public static void tearDown() throws Exception {
		jetty.stop();
		delete(dir);
	}

	static void startReceiver() throws Exception {
		File props = new File(dir, "receiver.properties");
		// A backslash is an escape character in a properties file, so Windows separators are
		// turned into forward slashes.
		write(props, "diskcachepath=" + new File(dir, "receiver").getPath().replace('\\', '/') + "\n");
		ServletContextHandler ctx = new ServletContextHandler();
		ctx.setContextPath("/");
		ctx.setInitParameter("islocal", "true");
		ctx.setInitParameter("path_local", props.getPath());
		ctx.addEventListener(new DataManager());
		ctx.addServlet(StatIncepter.class, "/stat");
		jetty = new org.eclipse.jetty.server.Server(PORT);
		jetty.setHandler(ctx);
		jetty.start();
	}

	@Test
	public void senderPostsBatchToReceiver() throws Exception {
		MemoryStatItem item = new MemoryStatItem();
		send(item, item.getDefaultData(), item.getDefaultData());
		List<StatData[]> saved = waitSaved("pc_g_1_MemoryStatItem", "MemoryStatItem_" + today(), 2);
		assertEquals(2, saved.size());
		assertEquals(3, saved.get(0).length);
		assertEquals(Runtime.getRuntime().maxMemory(), saved.get(0)[0].getCurrentNum());
	}

	@Test
	public void postStoredAndReloadedAfterRestart() throws Exception {
		DefaultData d = data("online", 42);
		assertEquals(200, post("pc", new DefaultData[] { d }));
		waitSaved("pc_h_2_Item", "Item_" + today(), 1);
		jetty.stop();
		// startReceiver builds a new DataManager, which has to reload the stored cache from disk.
		startReceiver();
		int savers = 0;
		// Counts live threads whose name has the saver's prefix. Exactly one must remain, which
		// shows that the stopped receiver's saver has ended.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			savers += t.getName().startsWith("定时保存记录") ? 1 : 0;
		}
		assertEquals("old saver stopped", 1, savers);
		// The reloaded cache must hold the posted value 42 and also the Client stored under
		// clientKey, which carries the gameName header h.
		DiskCache dc = DataManager.getInstance().getCaches().get("pc_h_2_Item");
		@SuppressWarnings("unchecked")
		List<StatData[]> list = (List<StatData[]>) dc.get("Item_" + today());
		assertEquals(42, list.get(0)[0].getCurrentNum());
		assertEquals("h", ((com.brivavex.stat.core.Client) dc.get(DataManager.clientKey)).getGameName());
	}

	@Test
	public void receiverRefusesClassOutsideList() throws Exception {
		// Foreign is not a stat class. The receiver must reject it without running its readObject,
		// and no cache for platform evil may appear.
		post("evil", new Object[] { new Foreign() });
		assertFalse(Foreign.read);
		assertFalse(DataManager.getInstance().getCaches().containsKey("evil_h_2_Item"));
	}

	@Test
	public void batchKeptOnNon200Reply() throws Exception {
		final List<Integer> sizes = new CopyOnWriteArrayList<Integer>();
		// The fake server records the list size of each OnlinePlayerStatItem post. It answers 500
		// while exactly one size is recorded and 200 otherwise. Trace: the first one-array post
		// gets 500, the resend of the same array (1) gets 200, and the next post is empty (0),
		// which gives [1, 1, 0].
		HttpServer fake = HttpServer.create(new InetSocketAddress("127.0.0.1", FAKE_PORT), 0);
		fake.createContext("/stat", ex -> {
			if ("OnlinePlayerStatItem".equals(ex.getRequestHeaders().getFirst("statItemName"))) {
				try {
					sizes.add(((List<?>) new ObjectInputStream(ex.getRequestBody()).readObject()).size());
				} catch (ClassNotFoundException e) {
					throw new IOException(e);
				}
			}
			ex.sendResponseHeaders(sizes.size() == 1 ? 500 : 200, -1);
			ex.close();
		});
		fake.start();
		// Sends to the fake server, and the finally block restores the Jetty address for the other
		// tests.
		ClientConfigure.getInstance().setServer(new Server("127.0.0.1", FAKE_PORT));
		try {
			send(new OnlinePlayerStatItem(), new DefaultData[] { data("online", 1) });
			long end = System.currentTimeMillis() + 10000;
			while (sizes.size() < 3 && System.currentTimeMillis() < end) {
				Thread.sleep(50);
			}
			assertEquals(Arrays.asList(1, 1, 0), sizes.subList(0, 3));
		} finally {
			ClientConfigure.getInstance().setServer(new Server("127.0.0.1", PORT));
			fake.stop(0);
		}
	}

	@Test
	public void itemRegisteredDuringCollectionIsCollected() throws Exception {
		final CountDownLatch inPass = new CountDownLatch(1), release = new CountDownLatch(1), later = new CountDownLatch(1);
		// The first probe blocks in getData until release, which holds the collector mid-pass
		// while a second probe is registered. That second probe must be collected within five
		// seconds.
		StatCollector.getInstance().register(new Probe() {
			public StatData[] getData() {
				inPass.countDown();
				try {
					release.await();
				} catch (InterruptedException e) {
				}
				return null;
			}
		});
		StatCollector.init();
		assertTrue(inPass.await(5, TimeUnit.SECONDS));
		StatCollector.getInstance().register(new Probe() {
			public StatData[] getData() {
				later.countDown();
				return null;
			}
		});
		release.countDown();
		assertTrue("collector died", later.await(5, TimeUnit.SECONDS));
	}

	@Test(expected = IllegalStateException.class)
	public void clientStartFailsWithoutSettings() {
		// A properties file that does not exist must make init fail with IllegalStateException.
		StatClientManager manager = new StatClientManager();
		manager.setPropertiesFile(new File(dir, "missing.properties").getPath());
		manager.init();
	}

	@Test
	public void concurrentPostsKeptUnderTheirDays() throws Exception {
		List<Thread> threads = new ArrayList<Thread>();
		final List<Exception> errors = new CopyOnWriteArrayList<Exception>();
		for (int i = 0; i < 8; i++) {
			final DefaultData d = data("online", i);
			// 86400000 ms is one day, so thread i posts data dated i*40 days back; for example,
			// thread 2 uses the day 80 days ago.
			d.setCreateTimeMillis(d.getCreateTimeMillis() - i * 86400000L * 40);
			threads.add(new Thread(() -> {
				try {
					for (int n = 0; n < 100; n++) {
						post("race", new DefaultData[] { d });
					}
				} catch (Exception e) {
					errors.add(e);
				}
			}));
		}
		for (Thread t : threads) {
			t.start();
		}
		for (Thread t : threads) {
			t.join();
		}
		assertEquals(Collections.emptyList(), errors);
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		for (int i = 0; i < 8; i++) {
			String key = "Item_" + day.format(new Date(System.currentTimeMillis() - i * 86400000L * 40));
			// Each day's list needs at least 100 arrays, one per post of that thread, and each
			// array must carry that thread's number, so no concurrent post landed under another
			// day.
			for (StatData[] a : waitSaved("race_h_2_Item", key, 100)) {
				assertEquals(key, i, a[0].getCurrentNum());
			}
		}
	}

	static abstract class Probe extends AbstractStatItem {
		public String getName() {
			return "probe";
		}

		public long getTimeDistance() {
			return 0;
		}
	}

	/**
	 * read turns true only if deserialization reaches this class's readObject.
	 */
	static class Foreign implements Serializable {
		static boolean read;

		private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
			read = true;
			in.defaultReadObject();
		}
	}

	/**
	 * Hands the arrays to the sender as one list for the item while holding the StatSender
	 * instance's monitor.
	 */
	static void send(StatItem item, StatData[]... arrays) {
		StatSender sender = StatSender.getInstance();
		synchronized (sender) {
			sender.addData(item, Arrays.asList(arrays));
		}
	}

	static DefaultData data(String name, long num) {
		DefaultData d = new DefaultData();
		d.setName(name);
		d.setCurrentNum(num);
		d.setCreateTimeMillis(System.currentTimeMillis());
		d.setDataType(ClientConfigure.DataType.current);
		return d;
	}

	/** Posts a one-array list to the receiver as the client would, for client platform/h/2 and item "Item". */
	static int post(String platform, Object[] array) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + PORT + "/stat").openConnection();
		c.setDoOutput(true);
		c.setRequestMethod("POST");
		String[][] headers = { { "statItemName", "Item" }, { "showStatItemName", "Item" }, { "gameName", "h" },
				{ "area", "2" }, { "platform", platform }, { "des", "d" }, { "showName", "H" }, { "showPlatform", "P" } };
		for (String[] h : headers) {
			c.setRequestProperty(h[0], h[1]);
		}
		ObjectOutputStream out = new ObjectOutputStream(c.getOutputStream());
		// The body is a serialized ArrayList whose only element is the array, the form that the
		// fake server in batchKeptOnNon200Reply reads as a List.
		out.writeObject(new ArrayList<Object>(Collections.singletonList(array)));
		out.close();
		return c.getResponseCode();
	}

	@SuppressWarnings("unchecked")
	static List<StatData[]> waitSaved(String cacheKey, String dataKey, int n) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		List<StatData[]> list = null;
		while (System.currentTimeMillis() < end) {
			DiskCache dc = DataManager.getInstance().getCaches().get(cacheKey);
			list = dc == null ? null : (List<StatData[]>) dc.get(dataKey);
			if (list != null && list.size() >= n) {
				Thread.sleep(500);
				return list;
			}
			Thread.sleep(50);
		}
		fail("not saved: " + cacheKey + " " + dataKey + " " + list);
		return null;
	}

	static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	static void write(File f, String s) throws IOException {
		Files.write(f.toPath(), s.getBytes("UTF-8"));
	}

	/**
	 * Deletes the children before the directory itself, because File.delete does not remove a
	 * non-empty directory.
	 */
	static void delete(File f) {
		File[] files = f.listFiles();
		if (files != null) {
			for (File c : files) {
				delete(c);
			}
		}
		f.delete();
	}
}
