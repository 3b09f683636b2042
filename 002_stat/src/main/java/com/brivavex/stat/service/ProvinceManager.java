/*
 * Province lookup with a static singleton and a static LRU cache, both set up by initialize().
 * Each province is cached under both its id and its name, and a miss is filled from ProvinceDAO.
 * createProvince refuses a name that already resolves. Update and delete evict the cached entries
 * so that later reads reload the stored row. Counting and listing skip the cache.
 */
package com.brivavex.stat.service;

import com.brivavex.stat.dao.ProvinceDAO;
import com.brivavex.stat.model.Province;
import com.brivavex.tools.cache.LruMapCache;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Caches each Province twice in one LRU map, under its boxed long id and under its name.
 */
public class ProvinceManager {

	protected static ProvinceManager m_self = null;
	protected final static Log log = LogFactory.getLog(ProvinceManager.class);
	protected static LruMapCache mCache;

	protected ProvinceDAO provinceDAO;

	public static ProvinceManager getInstance(){
		return m_self;
	}

	public void initialize() throws Exception{
		mCache = new LruMapCache();
		m_self = this;
		System.out.println(
				"["+ProvinceManager.class.getName()+"] [initialized]");
		log.info("["+ProvinceManager.class.getName()+"] [initialized]");
	}

	/**
	 * Returns null without saving when a province with this name already exists.
	 */
	public Province createProvince(Province province){
		// The name check goes through getProvince(String), so it also caches any existing province
		// it finds.
		if(this.getProvince(province.getName()) != null) {
			return null;
		}
		provinceDAO.save(province);
		mCache.__put(province.getId(),province);
		mCache.__put(province.getName(),province);
		return province;
	}

	public Province getProvince(long id){
		if (mCache.__get(id) != null){
			return (Province)mCache.__get(id);
		}
		Province province = provinceDAO.findById(id);
		if (province != null){
			mCache.__put(province.getId(),province);
			mCache.__put(province.getName(),province);
		}
		return province;
	}

	public Province getProvince(String name){
		if (mCache.__get(name) != null){
			return (Province)mCache.__get(name);
		}
		List list = provinceDAO.findByName(name);
		// Only the first matching row is used if several provinces share the name.
		if(list.size() > 0) {
			Province province = (Province)list.get(0);
			mCache.__put(province.getId(),province);
			mCache.__put(province.getName(),province);
			return province;
		}
		return null;
	}

	public int getCount(){
		return provinceDAO.getRowNum();
	}

	public List getProvinces(){
		return provinceDAO.findAll();
	}

	public List getProvinces(int start,int length){
		return provinceDAO.findPageRows(start,length);
	}

	public void updateProvince(Province province){
		// Fetched before attachDirty so that a renamed province's entry under its earlier name is
		// also evicted; when nothing is found by that id, only the two current keys are removed.
		Province old = provinceDAO.findById(province.getId());
		provinceDAO.attachDirty(province);
		mCache.remove(province.getId());
		mCache.remove(province.getName());
		if (old != null) mCache.remove(old.getName());
	}

	public void deleteProvince(long id){
		// An unknown id is ignored; a found province may be cached by this lookup and then evicted
		// again just below.
		Province province = getProvince(id);
		if (province != null){
			provinceDAO.delete(province);
			mCache.remove(province.getId());
			mCache.remove(province.getName());
		}
	}

	public ProvinceDAO getProvinceDAO() {
		return provinceDAO;
	}

	public void setProvinceDAO(ProvinceDAO provinceDAO) {
		this.provinceDAO = provinceDAO;
	}
}
