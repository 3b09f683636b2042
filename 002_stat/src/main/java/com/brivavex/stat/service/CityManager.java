/*
 * Keeps City records behind a CityDAO with a static LRU cache that stores each city twice, once
 * under its id and once under its name, so lookups by either key can hit. createCity keeps names
 * unique by refusing a city whose name getCity(name) already finds. As in the other managers,
 * initialize() creates the cache and registers the singleton, and it must run before use.
 */
package com.brivavex.stat.service;

import com.brivavex.stat.dao.CityDAO;
import com.brivavex.stat.model.City;
import com.brivavex.tools.cache.LruMapCache;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CityManager {

	
	protected static CityManager m_self = null;
	protected final static Log log = LogFactory.getLog(CityManager.class);
	protected static LruMapCache mCache;
	
	protected CityDAO cityDAO;
	

	public static CityManager getInstance(){
		return m_self;
	}
	
	
	
	public void initialize() throws Exception{
		mCache = new LruMapCache();
		m_self = this;
		System.out.println(
				"["+CityManager.class.getName()+"] [initialized]");
		log.info("["+CityManager.class.getName()+"] [initialized]");
	}

	
	public City createCity(City city){
		// Returns null without saving when a city with that name already exists, either in the
		// cache or through the DAO.
		if(this.getCity(city.getName()) != null) {
			return null;
		}
		cityDAO.save(city);
		mCache.__put(city.getId(),city);
		mCache.__put(city.getName(),city);
		return city;
	}
	
	public City getCity(long id){
		if (mCache.__get(id) != null){
			return (City)mCache.__get(id);
		}
		City city = cityDAO.findById(id);
		if (city != null){
			mCache.__put(city.getId(),city);
			mCache.__put(city.getName(),city);
		}
		return city;
	}

	/**
	 * On a miss only the first DAO match is used and cached under both keys; an empty result
	 * returns null and caches nothing.
	 */
	public City getCity(String name){
		if (mCache.__get(name) != null){
			return (City)mCache.__get(name);
		}
		List list = cityDAO.findByName(name);
		if(list.size() > 0) {
			City city = (City)list.get(0);
			mCache.__put(city.getId(),city);
			mCache.__put(city.getName(),city);
			return city;
		}
		return null;
	}

	
	public int getCount(){
		return cityDAO.getRowNum();
	}
	
	public List getCitys(){
		return cityDAO.findAll();
	}
	

	public List getCitys(int start,int length){
		return cityDAO.findPageRows(start,length);
	}
	
	/**
	 * Both keys, and the name stored before a rename, are evicted so that no lookup keeps
	 * serving the old object.
	 */
	public void updateCity(City city){
		City old = cityDAO.findById(city.getId());
		cityDAO.attachDirty(city);
		mCache.remove(city.getId());
		mCache.remove(city.getName());
		if (old != null) mCache.remove(old.getName());
	}

	/**
	 * Both keys are removed so that neither lookup keeps serving the deleted city.
	 */
	public void deleteCity(long id){
		City city = getCity(id);
		if (city != null){
			cityDAO.delete(getCity(id));
			mCache.remove(city.getId());
			mCache.remove(city.getName());
		}
	}
	
	
	public CityDAO getCityDAO() {
		return cityDAO;
	}

	public void setCityDAO(CityDAO cityDAO) {
		this.cityDAO = cityDAO;
	}




	
	
}
