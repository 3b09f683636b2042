/*
 * Checks that each stat log request class in REQUESTS encodes with writeTo and decodes through
 * StatMessageFactory.newMessage back into the same class, type, sequence number and flow field
 * values, and that an unrecognised type code is refused. filled builds the flow by reflection and
 * gives every one-argument setter a value made distinct by a running counter, so a swapped or
 * dropped field in the codec changes a compared value. assertSameFields then compares the getters
 * of the sent flow with those of the decoded one, recursing into arrays. flowGetter finds the flow
 * on the decoded request.
 */
package com.brivavex.stat.message;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.brivavex.tools.transport.Message;
import com.brivavex.tools.transport.MessageFormatErrorException;
import com.brivavex.tools.transport.RequestMessage;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;

import org.junit.Test;

/**
 * Every log request survives writeTo and StatMessageFactory.newMessage field for field.
 */
public class StatMessageRoundTripTest {

	/**
	 * Request classes under test. Each needs a public constructor with two parameters: the
	 * sequence number and the flow, whose declared type tells filled what to build.
	 */
	static final Class<?>[] REQUESTS = { VISIT_LOG_REQ.class, DOWNLOAD_LOG_REQ.class, JAR_UPDATE_LOG_REQ.class,
			PASSPORT_REGISTER_LOG_REQ.class, PLAYER_CREATE_LOG_REQ.class, PLAYER_LOGIN_LOG_REQ.class,
			PLAYER_LOGOUT_LOG_REQ.class, PLAYER_LEVELUP_LOG_REQ.class, SAVING_YUANBAO_LOG_REQ.class,
			PLAYER_UPDATE_LOG_REQ.class, PLAYER_EXPENSE_LOG_REQ.class, PLAYER_SAVING_LOG_REQ.class,
			ONLINE_PLAYER_LOG_REQ.class, ARTICLE_FLOW_LOG_REQ.class, PLAYER_ENTER_GAME_LOG_REQ.class,
			PLAYER_LEAVE_GAME_LOG_REQ.class, PLAYER_USE_ARTICLE_LOG_REQ.class, PLAYER_MAKE_DEAL_LOG_REQ.class,
			AUCTION_FINISH_LOG_REQ.class, AUCTION_UPDATE_LOG_REQ.class, AUCTION_CREATE_LOG_REQ.class,
			PLAYER_CREATE_EXCHANGE_LOG_REQ.class, PLAYER_FINISH_EXCHANGE_LOG_REQ.class,
			PLAYER_STUDY_SKILL_LOG_REQ.class, PLAYER_ADD_EXP_LOG_REQ.class, PLAYER_CANCEL_EXCHANGE_LOG_REQ.class,
			EXPENSE_LOG_REQ.class, ARTICLE_BORN_LOG_REQ.class, ARTICLE_RECYCLE_LOG_REQ.class,
			PLAYER_ACTION_LOG_REQ.class, ARTICLE_CIRCULATE_LOG_REQ.class };

	/**
	 * Running counter shared by every filled call in one test instance. It is bumped once per
	 * setter, so no two fields, array elements or requests receive the same numbers.
	 */
	private int k;

	/** A flow whose every settable field holds its own non-default value. */
	private Object filled(Class<?> type) throws Exception {
		// An array type gets two separately filled elements, so both the element count and the
		// element order are checked.
		if (type.isArray()) {
			Object a = Array.newInstance(type.getComponentType(), 2);
			Array.set(a, 0, filled(type.getComponentType()));
			Array.set(a, 1, filled(type.getComponentType()));
			return a;
		}
		// The flow type needs a public no-argument constructor for newInstance.
		Object flow = type.newInstance();
		for (Method m : type.getMethods()) {
			if (!m.getName().startsWith("set") || m.getParameterTypes().length != 1) continue;
			Class<?> p = m.getParameterTypes()[0];
			// Worked example for the third setter seen: k=3 gives the int -3007, the long
			// 1099511627779 (2^40+3, which does not fit in 32 bits) and a string made of the
			// setter name, a non-ASCII character and 3.
			k++;
			Object v = p == String.class ? m.getName().substring(3) + "值" + k
					: p == int.class ? (Object) (-1000 * k - 7)
					: p == long.class ? (Object) ((1L << 40) + k)
					: p == boolean.class ? (Object) Boolean.TRUE
					: p == byte.class ? (Object) (byte) 1
					: p == String[].class ? (Object) new String[] { "物品" + k, "", "x" }
					: p == int[].class ? (Object) new int[] { k, -k } : null;
			// A setter type with no value chosen above fails the test rather than being left at
			// its default.
			if (v == null) fail("no value for " + m);
			m.invoke(flow, v);
		}
		return flow;
	}

	/**
	 * Only getters and is-methods declared on the flow's own class are compared, and array values
	 * are walked element by element with an index in the message.
	 */
	private static void assertSameFields(String where, Object expected, Object actual) throws Exception {
		if (expected.getClass().isArray()) {
			assertEquals(where, Array.getLength(expected), Array.getLength(actual));
			for (int i = 0; i < Array.getLength(expected); i++)
				assertSameFields(where + "[" + i + "]", Array.get(expected, i), Array.get(actual, i));
			return;
		}
		for (Method m : expected.getClass().getDeclaredMethods()) {
			String n = m.getName();
			if (m.getParameterTypes().length != 0 || !(n.startsWith("get") || n.startsWith("is"))) continue;
			Object e = m.invoke(expected), a = m.invoke(actual);
			// Arrays need assertArrayEquals, because assertEquals on two distinct arrays compares
			// identity rather than contents.
			if (e instanceof Object[]) assertArrayEquals(where + "." + n, (Object[]) e, (Object[]) a);
			else if (e instanceof int[]) assertArrayEquals(where + "." + n, (int[]) e, (int[]) a);
			else assertEquals(where + "." + n, e, a);
		}
	}

	/**
	 * Takes the first public no-argument method whose return type is exactly the flow type.
	 */
	private static Method flowGetter(Class<?> req, Class<?> flowType) {
		for (Method m : req.getMethods())
			if (m.getReturnType() == flowType && m.getParameterTypes().length == 0) return m;
		throw new AssertionError("no flow getter on " + req.getSimpleName());
	}

	@Test
	public void everyRequestRoundTripsFieldForField() throws Exception {
		StatMessageFactory mf = StatMessageFactory.getInstance();
		for (Class<?> c : REQUESTS) {
			Constructor<?> ctor = null;
			// Picks the two-parameter constructor; its second parameter type is the flow to fill.
			for (Constructor<?> x : c.getConstructors())
				if (x.getParameterTypes().length == 2) ctor = x;
			Class<?> flowType = ctor.getParameterTypes()[1];
			Object flow = filled(flowType);
			long sn = StatMessageFactory.nextSequnceNum();
			RequestMessage req = (RequestMessage) ctor.newInstance(sn, flow);
			String name = c.getSimpleName();
			// The type description must match the simple class name.
			assertEquals(name, req.getTypeDescription());

			// The 16 spare bytes let a writeTo that runs past getLength show up as a position
			// mismatch instead of a buffer overflow.
			ByteBuffer buffer = ByteBuffer.allocate(req.getLength() + 16);
			assertEquals(name, req.getLength(), req.writeTo(buffer));
			assertEquals(name, req.getLength(), buffer.position());

			// Decodes only the bytes written, starting at the backing array's first byte.
			Message back = mf.newMessage(buffer.array(), 0, buffer.position());
			// assertSame on the classes requires the factory to build exactly this request class,
			// not a subclass or a sibling.
			assertSame(name, c, back.getClass());
			assertEquals(name, req.getType(), back.getType());
			assertEquals(name, sn, back.getSequnceNum());
			assertSameFields(name, flow, flowGetter(c, flowType).invoke(back));
		}
	}

	@Test
	public void unknownTypeIsRefused() throws Exception {
		StatMessageFactory mf = StatMessageFactory.getInstance();
		// A 12-byte frame of three ints: the length 12, the type 0x31 and the sequence number 1.
		// The expected error text reports the type in decimal, so 0x31 shows as 49.
		ByteBuffer frame = ByteBuffer.allocate(12);
		frame.putInt(12).putInt(0x31).putInt(1);
		try {
			mf.newMessage(frame.array(), 0, 12);
			fail("type 0x31 decoded");
		} catch (MessageFormatErrorException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("unknown message type [49]"));
		}
	}
}
