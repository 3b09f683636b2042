package com.brivavex.tools.cache.diskcache;

import java.io.Serializable;

/**
 * Stand-in for the maker's disk cache: a key/value map kept in a file, so that what was put
 * survives a restart.
 */
public interface DiskCache {

	/**
	 * @return the value put under key, or null if none or expired
	 */
	public Object get(String key);

	/**
	 * Keeps value under key and writes the cache to its file.
	 */
	public void put(String key, Serializable value);
}
