package com.brivavex.tools.queue;

import java.util.LinkedList;

/**
 * Stand-in for the maker's in-memory queue: a bounded, thread-safe FIFO.
 */
public class DefaultQueue {

	private final int maxSize;
	private final LinkedList<Object> list = new LinkedList<Object>();

	public DefaultQueue(int maxSize) {
		this.maxSize = maxSize;
	}

	/**
	 * Adds at the tail; false, and nothing added, when the queue is full.
	 */
	public synchronized boolean push(Object o) {
		if (list.size() >= maxSize) {
			return false;
		}
		return list.add(o);
	}

	/** The head, taken off; null when empty. */
	public synchronized Object pop() {
		return list.poll();
	}

	public synchronized Object peek() {
		return list.peek();
	}

	public synchronized boolean isEmpty() {
		return list.isEmpty();
	}

	public synchronized int size() {
		return list.size();
	}

	public synchronized int elementNum() {
		return list.size();
	}
}
