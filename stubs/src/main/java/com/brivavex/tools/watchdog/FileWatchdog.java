package com.brivavex.tools.watchdog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the maker's file watchdog: a thread that polls its files and calls doOnChange for
 * each one whose modification time or size has changed since the last look.
 */
public abstract class FileWatchdog extends Thread {

	private final List<File> files = new ArrayList<File>();
	private final Map<File, Long> stamps = new HashMap<File, Long>();
	private long delay = 1000;

	public synchronized void addFile(File file) {
		files.add(file);
		stamps.put(file, stamp(file));
	}

	public void setDelay(long delay) {
		this.delay = delay;
	}

	private static long stamp(File file) {
		return file.lastModified() * 31 + file.length();
	}

	protected abstract void doOnChange(File file);

	public void run() {
		while (true) {
			try {
				Thread.sleep(delay);
			} catch (InterruptedException e) {
				return;
			}
			List<File> changed = new ArrayList<File>();
			synchronized (this) {
				for (File f : files) {
					long s = stamp(f);
					if (s != stamps.get(f)) {
						stamps.put(f, s);
						changed.add(f);
					}
				}
			}
			for (File f : changed) {
				doOnChange(f);
			}
		}
	}
}
