package com.brivavex.tools.transport;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;

/**
 * Stand-in for the maker's gateway connection: one client socket, its address, writing framed
 * messages and closing.
 */
public class Connection {

	private final Socket socket;

	public Connection(Socket socket) {
		this.socket = socket;
	}

	/** The peer as "/ip:port". */
	public String getRemoteAddress() {
		return "/" + socket.getInetAddress().getHostAddress() + ":" + socket.getPort();
	}

	public synchronized void writeMessage(Message message) throws ConnectionException {
		ByteBuffer buffer = ByteBuffer.allocate(message.getLength());
		message.writeTo(buffer);
		try {
			OutputStream out = socket.getOutputStream();
			out.write(buffer.array(), 0, buffer.position());
			out.flush();
		} catch (IOException e) {
			throw new ConnectionException("write " + message.getTypeDescription() + " failed", e);
		}
	}

	public boolean isClosed() {
		return socket.isClosed();
	}

	public void close() {
		try {
			socket.close();
		} catch (IOException e) {
			// already gone
		}
	}
}
