/*
 * Sorts map keys by their mapped values, largest first, using the map given to the constructor.
 * Keys whose value is null sort last.
 */
package com.brivavex.stat.util;

import java.util.Comparator;
import java.util.Map;

public class MapComparator implements Comparator { private Map map;
 
    public MapComparator(Map map) {
        this.map = map;
    }

    /**
	 * 如果 map.get(key1) > map.get(key2)返回-1;
	 * 如果 map.get(key1) == map.get(key2)返回0;
	 * 如果 map.get(key1) < map.get(key2)返回1;
	 * 
	 * 为空的排在最后；两个都为空，返回0
	 */
    @Override
    public int compare(Object key1, Object key2) {
        Object val1 = map.get(key1);
        Object val2 = map.get(key2);
        if(val1==null || val2 == null){
        	return val1 == val2 ? 0 : (val1 == null ? 1 : -1);
        }
        
        // Each value is read as a long through its string form, so a non-integer value throws
        // NumberFormatException; for values 5 and 9 the result is 1, which puts the key mapped to
        // 9 first.
        if(Long.parseLong(String.valueOf(val1)) < Long.parseLong(String.valueOf(val2))){
        	return 1;
        }else if(Long.parseLong(String.valueOf(val1)) > Long.parseLong(String.valueOf(val2))){
        	return -1;
        }else{
        	return 0;
        }
    }
}
