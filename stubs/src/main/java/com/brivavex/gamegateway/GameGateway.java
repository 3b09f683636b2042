package com.brivavex.gamegateway;

import com.brivavex.gamegateway.inner.GameSubSystem;
import com.brivavex.tools.transport.AbstractMessageFactory;
import com.brivavex.tools.transport.Connection;
import com.brivavex.tools.transport.Message;
import com.brivavex.tools.transport.MessageFormatErrorException;
import com.brivavex.tools.transport.RequestMessage;
import com.brivavex.tools.transport.ResponseMessage;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.springframework.context.support.AbstractApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.context.support.FileSystemXmlApplicationContext;

/**
 * Stand-in for the maker's game gateway: loads a Spring XML, takes its message factory and its
 * sub-systems, listens on a TCP port, cuts the byte stream of each client into frames (length
 * field, type, sequence number, body), decodes them with the factory and hands each request to
 * every sub-system interested in its type, writing back any response.
 * <p>
 * Start: {@code GameGateway [spring xml file or classpath resource]} (default
 * {@code applicationContext.xml}); host and port come from {@code gateway.properties} on the
 * classpath.
 */
public class GameGateway implements Runnable {

	static Logger logger = Logger.getLogger(GameGateway.class);

	private static final int MAX_FRAME = 16 * 1024 * 1024;

	private final AbstractMessageFactory factory;
	private final List<GameSubSystem> subSystems;
	private final ServerSocket server;

	public GameGateway(AbstractMessageFactory factory, List<GameSubSystem> subSystems, String host, int port)
			throws IOException {
		this.factory = factory;
		this.subSystems = subSystems;
		this.server = new ServerSocket(port, 50, InetAddress.getByName(host));
	}

	public static void main(String[] args) throws Exception {
		String xml = args.length > 0 ? args[0] : "applicationContext.xml";
		AbstractApplicationContext context = new File(xml).isFile()
				? new FileSystemXmlApplicationContext("file:" + new File(xml).getAbsolutePath())
				: new ClassPathXmlApplicationContext(xml);
		context.registerShutdownHook();
		Properties settings = new Properties();
		InputStream in = GameGateway.class.getClassLoader().getResourceAsStream("gateway.properties");
		if (in != null) {
			settings.load(in);
			in.close();
		}
		AbstractMessageFactory factory = context.getBeansOfType(AbstractMessageFactory.class).values().iterator().next();
		List<GameSubSystem> subSystems = new ArrayList<GameSubSystem>(context.getBeansOfType(GameSubSystem.class).values());
		GameGateway gateway = new GameGateway(factory, subSystems, settings.getProperty("host", "127.0.0.1"),
				Integer.parseInt(settings.getProperty("port", "8899").trim()));
		logger.info("[gateway] [started] [" + gateway.server.getLocalSocketAddress() + "] [subsystems:" + subSystems.size() + "]");
		gateway.run();
	}

	public void start() {
		Thread t = new Thread(this, "GameGateway-" + server.getLocalPort());
		t.setDaemon(true);
		t.start();
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public void close() throws IOException {
		server.close();
	}

	/** Accepts clients until the server socket is closed, one reading thread each. */
	public void run() {
		while (!server.isClosed()) {
			try {
				final Socket socket = server.accept();
				Thread t = new Thread(new Runnable() {
					public void run() {
						serve(socket);
					}
				}, "GameGateway-" + socket.getRemoteSocketAddress());
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				if (!server.isClosed()) {
					logger.error("[gateway] [accept failed]", e);
				}
			}
		}
	}

	void serve(Socket socket) {
		Connection conn = new Connection(socket);
		int lenBytes = factory.getNumOfByteForMessageLength();
		try {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			while (!conn.isClosed()) {
				byte[] head = new byte[lenBytes];
				in.readFully(head);
				long len = factory.byteArrayToNumber(head, 0, lenBytes);
				if (len < lenBytes + 8 || len > MAX_FRAME) {
					logger.error("[gateway] [bad frame length] [" + len + "] [" + conn.getRemoteAddress() + "]");
					break;
				}
				byte[] frame = new byte[(int) len];
				System.arraycopy(head, 0, frame, 0, lenBytes);
				in.readFully(frame, lenBytes, frame.length - lenBytes);
				Message message;
				try {
					message = factory.newMessage(frame, 0, frame.length);
				} catch (MessageFormatErrorException e) {
					logger.error("[gateway] [undecodable message] [" + conn.getRemoteAddress() + "]", e);
					continue;
				}
				dispatch(conn, message);
			}
		} catch (Exception e) {
			if (!conn.isClosed()) {
				logger.info("[gateway] [connection ended] [" + conn.getRemoteAddress() + "] " + e);
			}
		} finally {
			conn.close();
		}
	}

	private void dispatch(Connection conn, Message message) throws Exception {
		if (!(message instanceof RequestMessage)) {
			logger.debug("[gateway] [response ignored] [" + message.getTypeDescription() + "]");
			return;
		}
		for (GameSubSystem s : subSystems) {
			if (Arrays.asList(s.getInterestedMessageTypes()).contains(message.getTypeDescription())) {
				ResponseMessage res = s.handleReqeustMessage(conn, (RequestMessage) message);
				if (res != null && !conn.isClosed()) {
					conn.writeMessage(res);
				}
			}
		}
	}
}
