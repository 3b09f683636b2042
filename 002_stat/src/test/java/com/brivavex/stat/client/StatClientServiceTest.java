/*
 * Tests the client send path over real TCP. A loopback ServerSocket plays the stat server, and the
 * test decodes what arrives to check that one login flow yields exactly one frame with its fields
 * intact. A second test checks that StatConnector reports a refused connection as an IOException.
 */
package com.brivavex.stat.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.brivavex.stat.message.PLAYER_LOGIN_LOG_REQ;
import com.brivavex.stat.message.StatMessageFactory;
import com.brivavex.stat.model.PlayerLoginFlow;
import com.brivavex.stat.transport.StatConnector;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * J03: StatClientService.sendXxx(game, flow) → per-game queue → StatConnector → one frame on TCP.
 */
public class StatClientServiceTest {

	@Test(timeout = 20000)
	public void flowSentAfterInitializeArrivesAsOneFrame() throws Exception {
		ServerSocket server = new ServerSocket(38017, 5, InetAddress.getByName("127.0.0.1"));
		StatClientService service = new StatClientService();
		Map<String, StatConnector> connectors = new HashMap<String, StatConnector>();
		connectors.put("game1", new StatConnector("127.0.0.1", 38017));
		service.setStatConnectorMap(connectors);
		service.setOpenning(true);
		service.initialize();
		try {
			Thread.sleep(500); // the sender runs before any game has a queue
			PlayerLoginFlow flow = new PlayerLoginFlow();
			flow.setPlayername("张三");
			flow.setServer("一区");
			flow.setLevel(12);
			flow.setTime(1300000000000L);
			service.sendPlayerLoginFlow("game1", flow);

			Socket socket = server.accept();
			socket.setSoTimeout(10000);
			DataInputStream in = new DataInputStream(socket.getInputStream());
			// The leading int is the frame's total length including itself, so it is written back
			// into the first four bytes and only len - 4 more bytes are read; newMessage then
			// decodes the whole frame from offset 0.
			int len = in.readInt();
			byte[] frame = new byte[len];
			ByteBuffer.wrap(frame).putInt(len);
			in.readFully(frame, 4, len - 4);
			PLAYER_LOGIN_LOG_REQ req = (PLAYER_LOGIN_LOG_REQ) StatMessageFactory.getInstance().newMessage(frame, 0, len);
			assertEquals("张三", req.getPlayerLoginFlow().getPlayername());
			assertEquals("一区", req.getPlayerLoginFlow().getServer());
			assertEquals(12, req.getPlayerLoginFlow().getLevel());
			assertEquals(1300000000000L, req.getPlayerLoginFlow().getTime());
			// Gives a second copy, if one were sent, time to arrive before the check.
			Thread.sleep(300);
			assertEquals("nothing after the one frame", 0, in.available());
			socket.close();
		} finally {
			service.stop();
			server.close();
		}
	}

	@Test
	public void sendToAbsentServerThrows() {
		// Nothing listens on 38018, so opening the socket inside sendMessage throws before any
		// byte is written.
		StatConnector connector = new StatConnector("127.0.0.1", 38018);
		try {
			connector.sendMessage(new PLAYER_LOGIN_LOG_REQ(1, new PlayerLoginFlow()));
			fail("sent to a closed port");
		} catch (IOException expected) {
		}
	}
}
