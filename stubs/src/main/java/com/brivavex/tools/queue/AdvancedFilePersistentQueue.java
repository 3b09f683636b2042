package com.brivavex.tools.queue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;

/**
 * Stand-in for the maker's file queue: a thread-safe FIFO of serializable objects kept in one file,
 * so that what was pushed and not yet popped survives a restart. The file holds a header (offset of
 * the first element, element count) followed by length-prefixed serialized elements; it is cut back
 * to the header once the queue is empty.
 */
public class AdvancedFilePersistentQueue {

	private static final int HEADER = 12;

	private RandomAccessFile file;
	private long maxFileSize;
	private long head;
	private int count;

	/**
	 * @param memoryElements kept for the maker's signature (elements are read from the file)
	 * @param maxFileSize the most bytes the file may grow to
	 */
	public AdvancedFilePersistentQueue(File f, int memoryElements, long maxFileSize) {
		try {
			open(f, maxFileSize);
		} catch (IOException e) {
			throw new IllegalStateException("queue file " + f + " unusable", e);
		}
	}

	private void open(File f, long maxFileSize) throws IOException {
		if (f.getAbsoluteFile().getParentFile() != null) {
			f.getAbsoluteFile().getParentFile().mkdirs();
		}
		this.maxFileSize = maxFileSize;
		this.file = new RandomAccessFile(f, "rw");
		if (file.length() < HEADER) {
			reset();
		} else {
			file.seek(0);
			head = file.readLong();
			count = file.readInt();
		}
	}

	private void reset() throws IOException {
		head = HEADER;
		count = 0;
		file.setLength(HEADER);
		writeHeader();
	}

	private void writeHeader() throws IOException {
		file.seek(0);
		file.writeLong(head);
		file.writeInt(count);
	}

	public synchronized boolean push(Object o) {
		try {
			append(o);
			return true;
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private void append(Object o) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(o);
		out.close();
		long end = file.length();
		if (end + 4 + bytes.size() > maxFileSize) {
			throw new IOException("queue file full: " + end + " bytes");
		}
		file.seek(end);
		file.writeInt(bytes.size());
		file.write(bytes.toByteArray());
		count++;
		writeHeader();
	}

	private Object read() throws IOException {
		file.seek(head);
		byte[] b = new byte[file.readInt()];
		file.readFully(b);
		try {
			return new ObjectInputStream(new ByteArrayInputStream(b)).readObject();
		} catch (ClassNotFoundException e) {
			throw new IOException(e);
		}
	}

	/**
	 * Takes the oldest element off the queue; null when empty.
	 */
	public synchronized Object pop() {
		if (count == 0) {
			return null;
		}
		try {
			return take();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private Object take() throws IOException {
		file.seek(head);
		int len = file.readInt();
		Object o = read();
		head += 4 + len;
		count--;
		if (count == 0) {
			reset();
		} else {
			writeHeader();
		}
		return o;
	}

	/**
	 * The oldest element, left on the queue; null when empty.
	 */
	public synchronized Object peek() {
		try {
			return count == 0 ? null : read();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public synchronized boolean isEmpty() {
		return count == 0;
	}

	public synchronized int elementNum() {
		return count;
	}

	public synchronized int size() {
		return count;
	}
}
