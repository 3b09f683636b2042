package com.brivavex.tools.transport;

/**
 * Stand-in for the maker's message factory base: big-endian number helpers and the size of the
 * frame's length field; subclasses turn one frame into its message.
 */
public abstract class AbstractMessageFactory {

	/** Bytes of the length field that starts every frame. */
	public int getNumOfByteForMessageLength() {
		return 4;
	}

	/** Reads numOfByte bytes from offset as an unsigned big-endian number. */
	public long byteArrayToNumber(byte[] bytes, int offset, int numOfByte) {
		long n = 0;
		for (int i = 0; i < numOfByte; i++) {
			n = (n << 8) | (bytes[offset + i] & 0xFF);
		}
		return n;
	}

	/** The low numOfByte bytes of n, big-endian. */
	public byte[] numberToByteArray(long n, int numOfByte) {
		byte[] b = new byte[numOfByte];
		for (int i = numOfByte - 1; i >= 0; i--) {
			b[i] = (byte) n;
			n >>>= 8;
		}
		return b;
	}

	/**
	 * Decodes the frame of size bytes at offset, header included.
	 */
	public abstract Message newMessage(byte[] messageContent, int offset, int size)
			throws MessageFormatErrorException, ConnectionException;
}
