package com.brivavex.tools.transport;

/**
 * Stand-in for the maker's transport error: the connection or its byte stream is unusable.
 */
public class ConnectionException extends Exception {

	private static final long serialVersionUID = 1L;

	public ConnectionException(String message) {
		super(message);
	}

	public ConnectionException(String message, Throwable cause) {
		super(message, cause);
	}
}
