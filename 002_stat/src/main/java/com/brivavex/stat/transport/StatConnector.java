package com.brivavex.stat.transport;

import com.brivavex.tools.transport.RequestMessage;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;

import org.apache.log4j.Logger;

/**
 * Game-side link to the stat server: writes each request as one frame on a TCP connection to
 * host:port, opened on the first send and opened again after a failed one.
 */
public class StatConnector {

	static Logger logger = Logger.getLogger(StatConnector.class);

	private String host;

	private int port;

	private Socket socket;

	public StatConnector() {
	}

	public StatConnector(String host, int port) {
		this.host = host;
		this.port = port;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public void setPort(int port) {
		this.port = port;
	}

	/**
	 * Throws when the frame could not be written; the connection is then dropped, so the next
	 * call connects anew.
	 */
	public synchronized void sendMessage(RequestMessage req) throws IOException {
		ByteBuffer buffer = ByteBuffer.allocate(req.getLength());
		req.writeTo(buffer);
		try {
			if (socket == null) {
				socket = new Socket(host, port);
				logger.info("[connect] [" + host + ":" + port + "]");
			}
			OutputStream out = socket.getOutputStream();
			out.write(buffer.array(), 0, buffer.position());
			out.flush();
		} catch (IOException e) {
			if (socket != null) {
				socket.close();
				socket = null;
			}
			throw e;
		}
	}
}
