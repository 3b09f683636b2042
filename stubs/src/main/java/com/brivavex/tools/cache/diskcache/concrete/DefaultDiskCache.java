package com.brivavex.tools.cache.diskcache.concrete;

import com.brivavex.tools.cache.diskcache.DiskCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;

/**
 * Stand-in for the maker's file-backed disk cache: a map held in memory and written whole to its
 * file (name, lifetime, entries with their put times) on every put; an entry older than the
 * lifetime is dropped when read. Thread-safe.
 */
public class DefaultDiskCache implements DiskCache {

	private final File file;
	private String name;
	private long expireMillis;
	private HashMap<String, Object[]> map = new HashMap<String, Object[]>();

	/**
	 * Creates an empty cache in file (its folders are made).
	 * @param expireMillis milliseconds an entry is kept after its put; 0 for no limit
	 */
	public DefaultDiskCache(File file, String name, long expireMillis) {
		this.file = file;
		this.name = name;
		this.expireMillis = expireMillis;
		save();
	}

	/**
	 * Reopens a cache written before to file.
	 */
	@SuppressWarnings("unchecked")
	public DefaultDiskCache(File file) {
		this.file = file;
		try {
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
			try {
				name = (String) in.readObject();
				expireMillis = in.readLong();
				map = (HashMap<String, Object[]>) in.readObject();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			throw new IllegalStateException("cannot read disk cache " + file, e);
		}
	}

	public synchronized Object get(String key) {
		Object[] entry = map.get(key);
		if (entry == null) {
			return null;
		}
		if (expireMillis > 0 && System.currentTimeMillis() - (Long) entry[1] > expireMillis) {
			map.remove(key);
			return null;
		}
		return entry[0];
	}

	public synchronized void put(String key, Serializable value) {
		map.put(key, new Object[] { value, System.currentTimeMillis() });
		save();
	}

	private void save() {
		try {
			File dir = file.getAbsoluteFile().getParentFile();
			dir.mkdirs();
			File tmp = new File(dir, file.getName() + ".tmp");
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(tmp));
			try {
				out.writeObject(name);
				out.writeLong(expireMillis);
				out.writeObject(map);
			} finally {
				out.close();
			}
			Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			throw new IllegalStateException("cannot write disk cache " + file, e);
		}
	}
}
