/*
 * Checks that LogQueueUtil's file-backed queue survives a reopen: reopen closes it and clears the
 * static fQueue, so the next instance has to read the files again, as after a restart. cleanUp
 * reopens and then deletes the queue folder so each test starts empty.
 */
package com.brivavex.stat.sanguo;

import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;

import com.brivavex.stat.sanguo.commom.LogQueueUtil;

/**
 * J26: LogQueueUtil's file queue keeps its items across a reopen.
 */
public class LogQueueUtilTest {

	/**
	 * Instances share the static fQueue; once it is null, the next constructor opens the queue
	 * from its files instead of reusing the one in memory.
	 */
	private static void reopen() throws Exception {
		new LogQueueUtil().close();
		Field f = LogQueueUtil.class.getDeclaredField("fQueue");
		f.setAccessible(true);
		f.set(null, null);
	}

	@After
	public void cleanUp() throws Exception {
		reopen();
		File dir = new File("target/test-data/logqueue");
		for (File f : dir.listFiles()) {
			f.delete();
		}
		dir.delete();
	}

	@Test
	public void keepsItemsAcrossReopen() throws Exception {
		// main leaves the queue holding the items the test counts on: 9 of them, with "aa" then
		// "aaa" at the head.
		LogQueueUtil.main(new String[0]);
		LogQueueUtil q = new LogQueueUtil();
		assertEquals(9, q.getSize());
		// An empty string is refused and the size stays 9.
		assertFalse(q.addOnItem(""));
		assertTrue(q.addOnItem("队列"));
		reopen();
		q = new LogQueueUtil();
		assertEquals(10, q.getSize());
		// After the reopen the head is still the oldest item and the newest is at the tail, so the
		// count is 10.
		assertEquals("aa", q.removeOneItem());
		reopen();
		q = new LogQueueUtil();
		assertEquals(9, q.getSize());
		assertEquals("aaa", q.removeOneItem());
	}

	@Test
	public void addAllRemoveAllAndEmpty() throws Exception {
		LogQueueUtil q = new LogQueueUtil();
		byte[] a = "a".getBytes();
		byte[] b = "b".getBytes();
		assertTrue(q.addAll(Arrays.asList(a, b, "c".getBytes())));
		assertTrue(q.removeAll(Arrays.asList(b)));
		// retainAll drops c, leaving only a; the reopen shows the bulk changes reached the files.
		q.retainAll(Arrays.asList(a));
		reopen();
		q = new LogQueueUtil();
		assertEquals(1, q.getSize());
		assertEquals("a", q.removeOneItem());
		// Removing from an empty queue gives "" and not null.
		assertEquals("", q.removeOneItem());
	}
}
