package com.google.code.fqueue;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.AbstractQueue;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Stand-in for FQueue (a file-based byte[] queue, not served by any registry): a FIFO of byte
 * arrays kept in the file {@code fqueue.data} under the given folder, so what was added and not
 * yet removed survives a reopen. Each record is a live flag byte, a 4-byte length and the bytes;
 * a removed record is flagged dead, and the file is cut back once the queue is empty. Elements
 * compare by content.
 */
public class FQueue extends AbstractQueue<byte[]> {

	private final RandomAccessFile file;
	private long head;
	private int size;

	public FQueue(String path) throws IOException {
		File dir = new File(path);
		dir.mkdirs();
		file = new RandomAccessFile(new File(dir, "fqueue.data"), "rw");
		head = -1;
		for (long pos = 0; pos < file.length(); pos = next(pos)) {
			file.seek(pos);
			if (file.readByte() == 1) {
				size++;
				if (head < 0) {
					head = pos;
				}
			}
		}
		if (head < 0) {
			head = file.length();
		}
	}

	private long next(long pos) throws IOException {
		file.seek(pos + 1);
		return pos + 5 + file.readInt();
	}

	/** The offset of the first live record at or after pos; the file's end if none. */
	private long live(long pos) throws IOException {
		while (pos < file.length()) {
			file.seek(pos);
			if (file.readByte() == 1) {
				return pos;
			}
			pos = next(pos);
		}
		return pos;
	}

	private byte[] read(long pos) throws IOException {
		file.seek(pos + 1);
		byte[] b = new byte[file.readInt()];
		file.readFully(b);
		return b;
	}

	private void kill(long pos) throws IOException {
		file.seek(pos);
		file.writeByte(0);
		size--;
		if (size == 0) {
			file.setLength(0);
			head = 0;
		}
	}

	public synchronized boolean offer(byte[] e) {
		try {
			long end = file.length();
			file.seek(end);
			file.writeByte(1);
			file.writeInt(e.length);
			file.write(e);
			if (size++ == 0) {
				head = end;
			}
			return true;
		} catch (IOException ex) {
			throw new IllegalStateException(ex);
		}
	}

	public synchronized byte[] poll() {
		if (size == 0) {
			return null;
		}
		try {
			head = live(head);
			byte[] b = read(head);
			long n = next(head);
			kill(head);
			if (size > 0) {
				head = n;
			}
			return b;
		} catch (IOException ex) {
			throw new IllegalStateException(ex);
		}
	}

	public synchronized byte[] peek() {
		try {
			return size == 0 ? null : read(head = live(head));
		} catch (IOException ex) {
			throw new IllegalStateException(ex);
		}
	}

	public synchronized int size() {
		return size;
	}

	/** Walks the live records oldest first; its remove() takes the last one returned off the queue. */
	public Iterator<byte[]> iterator() {
		return new Iterator<byte[]>() {
			private long pos = head;
			private long last = -1;

			public boolean hasNext() {
				synchronized (FQueue.this) {
					try {
						return size > 0 && (pos = live(pos)) < file.length();
					} catch (IOException ex) {
						throw new IllegalStateException(ex);
					}
				}
			}

			public byte[] next() {
				synchronized (FQueue.this) {
					if (!hasNext()) {
						throw new NoSuchElementException();
					}
					try {
						last = pos;
						pos = FQueue.this.next(pos);
						return read(last);
					} catch (IOException ex) {
						throw new IllegalStateException(ex);
					}
				}
			}

			public void remove() {
				synchronized (FQueue.this) {
					if (last < 0) {
						throw new IllegalStateException();
					}
					try {
						kill(last);
						if (size == 0) {
							pos = 0;
						}
					} catch (IOException ex) {
						throw new IllegalStateException(ex);
					}
					last = -1;
				}
			}
		};
	}

	/** Byte arrays are compared by content. */
	public synchronized boolean contains(Object o) {
		for (byte[] b : this) {
			if (o instanceof byte[] && Arrays.equals(b, (byte[]) o)) {
				return true;
			}
		}
		return false;
	}

	public synchronized boolean removeAll(Collection<?> c) {
		return removeIf(b -> holds(c, b));
	}

	public synchronized boolean retainAll(Collection<?> c) {
		return removeIf(b -> !holds(c, b));
	}

	private static boolean holds(Collection<?> c, byte[] b) {
		for (Object o : c) {
			if (o instanceof byte[] && Arrays.equals(b, (byte[]) o)) {
				return true;
			}
		}
		return false;
	}

	public synchronized void close() {
		try {
			file.close();
		} catch (IOException ex) {
			throw new IllegalStateException(ex);
		}
	}
}
