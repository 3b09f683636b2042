/*
 * Service for Map rows that keeps each loaded or created map in an LruMapCache under two keys, its
 * id and its name, so a cache hit by either key skips the DAO. Every path that caches a map puts
 * both keys, and update and delete remove them, so the two entries stay in step. createMap keeps
 * names unique by refusing a name that getMap already finds. initialize builds the cache and sets
 * the instance returned by getInstance, so no lookup works before it runs.
 */
package com.brivavex.stat.service;

import com.brivavex.stat.dao.MapDAO;
import com.brivavex.stat.model.Map;
import com.brivavex.tools.cache.LruMapCache;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MapManager {
	
	protected static MapManager m_self = null;
	
	protected static final Log log = LogFactory.getLog(MapManager.class);
	
	/**
	 * Static, so all instances share it, and each call to initialize replaces it with a new cache.
	 */
	protected static LruMapCache mCache;
	
	protected MapDAO mapDAO;
	
	public static MapManager getInstance() {
		return m_self;
	}

	public void initialize() throws Exception {
		mCache = new LruMapCache();
		m_self = this;
		System.out.println("["+MapManager.class.getName()+"] [initialized]");
		log.info("["+MapManager.class.getName()+"] [initialized]");
	}
	public Map createMap(Map map) {
		// A name that already exists makes this return null without saving. getMap(String) checks
		// the cache first, then the DAO.
		if(getMap(map.getName())!=null) {
			return null;
		}
		mapDAO.save(map);
		mCache.__put(map.getId(),map);
		mCache.__put(map.getName(), map);
		return map;
	}
	public Map getMap(long id) {
		// Ids with no row are never cached, so each lookup of such an id goes to the DAO.
		if(mCache.__get(id)!=null) {
			return (Map) mCache.__get(id);
		}
		Map map = mapDAO.findById(id);
		if(map!=null) {
			mCache.__put(map.getId(),map);
			mCache.__put(map.getName(), map);
		}
		return map;
	}
	public Map getMap(String name) {
		if(mCache.__get(name)!=null) {
			return (Map) mCache.__get(name);
		}
		List list = mapDAO.findByName(name);
		// When several rows share the name, only the first is returned and cached.
		if(list.size()>0) {
			Map map = (Map) list.get(0);
			mCache.__put(map.getId(), map);
			mCache.__put(map.getName(), map);
			return map;
		}
		return null;
	}
	public Map getDefaultUnknownMap() {
		// Finds the map with this fixed name, or creates and caches it on first use.
		Map map = getMap("未知");
		if(map==null){
			map = new Map();
			map.setName("未知");
			map = createMap(map);
		}
		return map;
	}
	public int getCount() {
		return mapDAO.getRowNum();
	}
	public List getMaps(){
		return mapDAO.findAll();
	}
	public List getMaps(int start, int length){
		return mapDAO.findPageRows(start, length);
	}
	/**
	 * Evicts instead of refreshing. The next get under the current id or name reloads from the
	 * DAO. The stored row gives the name the map was cached under before a rename.
	 */
	public void updateMap(Map d){
		Map old = mapDAO.findById(d.getId());
		mapDAO.attachDirty(d);
		mCache.remove(d.getId());
		mCache.remove(d.getName());
		if(old!=null) mCache.remove(old.getName());
	}
	public void deleteMap (long id) {
		// The id and name removed from the cache come from the row found here, after the delete.
		Map d = getMap(id);
		if(d!=null) {
			mapDAO.delete(getMap(id));
			mCache.remove(d.getId());
			mCache.remove(d.getName());
		}
	}
	public MapDAO getMapDAO() {
		return mapDAO;
	}
	public void setMapDAO(MapDAO mapDAO) {
		this.mapDAO = mapDAO;
		
	}
}
