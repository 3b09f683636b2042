package com.brivavex.tools.cache;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the maker's LRU cache: at most maxSize entries, the least recently used evicted first,
 * each entry dropped once older than its lifetime. Thread-safe.
 */
public class LruMapCache {

	private final int maxSize;
	private final long lifetime;
	private final LinkedHashMap<Object, Object[]> map;

	public LruMapCache() {
		this(10000, 0L);
	}

	/**
	 * @param lifetime milliseconds an entry is kept; 0 for no limit
	 */
	public LruMapCache(int maxSize, long lifetime) {
		this.maxSize = maxSize;
		this.lifetime = lifetime;
		this.map = new LinkedHashMap<Object, Object[]>(16, 0.75f, true) {
			private static final long serialVersionUID = 1L;

			protected boolean removeEldestEntry(Map.Entry<Object, Object[]> eldest) {
				return size() > LruMapCache.this.maxSize;
			}
		};
	}

	public synchronized Object __put(Object key, Object value) {
		Object[] old = map.put(key, new Object[] { value, System.currentTimeMillis() });
		return old == null ? null : old[0];
	}

	public synchronized Object __get(Object key) {
		Object[] e = map.get(key);
		if (e == null) {
			return null;
		}
		if (lifetime > 0 && System.currentTimeMillis() - (Long) e[1] > lifetime) {
			map.remove(key);
			return null;
		}
		return e[0];
	}

	public Object put(Object key, Object value) {
		return __put(key, value);
	}

	public Object get(Object key) {
		return __get(key);
	}

	public synchronized Object remove(Object key) {
		Object[] e = map.remove(key);
		return e == null ? null : e[0];
	}
}
