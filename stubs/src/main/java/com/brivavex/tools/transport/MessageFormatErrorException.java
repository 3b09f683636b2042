package com.brivavex.tools.transport;

/**
 * Stand-in for the maker's decode error: a frame that is no valid message.
 */
public class MessageFormatErrorException extends Exception {

	private static final long serialVersionUID = 1L;

	public MessageFormatErrorException(String message) {
		super(message);
	}

	public MessageFormatErrorException(String message, Throwable cause) {
		super(message, cause);
	}
}
