package com.brivavex.tools.transport;

import java.io.Serializable;
import java.nio.ByteBuffer;

/**
 * Stand-in for the maker's transport message: one typed, framed message (length, type, sequence
 * number, body). Serializable, as requests are kept in a file queue.
 */
public interface Message extends Serializable {

	int getType();

	String getTypeDescription();

	String getSequenceNumAsString();

	long getSequnceNum();

	/** Bytes of the whole frame, header included. */
	int getLength();

	/** Writes the whole frame; returns its length, or 0 when the buffer lacks room. */
	int writeTo(ByteBuffer buffer);
}
