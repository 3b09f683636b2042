package com.brivavex.tools.cache;

/**
 * Stand-in for the maker's cache entry type: an object that tells its size to the cache.
 */
public interface Cacheable {

	int getSize();
}
