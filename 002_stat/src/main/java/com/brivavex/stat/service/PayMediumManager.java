/*
 * Stores payment-medium records through a DAO and keeps them in a static LRU cache under both
 * their id and their name. Lookups try the cache first and, on a miss, load from the DAO and cache
 * the record under both keys. Creation refuses a name that already exists, and update and delete
 * evict cache entries rather than refresh them. initialize must run first, since it creates the
 * cache and sets the instance that getInstance returns.
 */
package com.brivavex.stat.service;

import com.brivavex.stat.dao.PayMediumDAO;
import com.brivavex.stat.model.PayMedium;
import com.brivavex.tools.cache.LruMapCache;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PayMediumManager {
	protected static PayMediumManager m_self = null;
	protected static final Log log = LogFactory.getLog(PayMediumManager.class);
	/**
	 * Static and shared by all instances; it is null until initialize runs, and each record is
	 * cached under its long id and under its name.
	 */
	protected static LruMapCache mCache ;
	protected PayMediumDAO payMediumDAO;

	public static PayMediumManager getInstance() {
		return m_self;
	}

	public void initialize() throws Exception {
		
		mCache = new LruMapCache();
		
		m_self = this;

		System.out.println("["+PayMediumManager.class.getName()+"] [initialized]");
		log.info("["+PayMediumManager.class.getName()+"] [initialized]");
	}

	/**
	 * Returns null without saving when a record with that name is found in the cache or the DAO.
	 */
	public PayMedium createPayMedium(PayMedium payMedium) {
		
		if(getPayMedium(payMedium.getName())!=null)
		{
			return null;
		}
		payMediumDAO.save(payMedium);
		
		mCache.__put(payMedium.getId(), payMedium);
		mCache.__put(payMedium.getName(), payMedium);
		return payMedium;
	}

	public PayMedium getPayMedium(long id) {
		// A cache hit is read twice: once for the null test and once for the return.
		if (mCache.__get(id) != null){
			return (PayMedium)mCache.__get(id);
		}
		PayMedium payMedium = payMediumDAO.findById(id);
		if (payMedium != null){
			mCache.__put(payMedium.getId(), payMedium);
			mCache.__put(payMedium.getName(), payMedium);
		}
		return payMedium;
	}

	public PayMedium getPayMedium(String name) {
		if (mCache.__get(name) != null){
			return (PayMedium)mCache.__get(name);
		}
		
		List list = payMediumDAO.findByName(name);
		// When several rows share the name, the first one returned by the DAO is used and cached.
		if (list.size() > 0){
			PayMedium payMedium = (PayMedium)list.get(0);
			mCache.__put(payMedium.getId(), payMedium);
			mCache.__put(payMedium.getName(), payMedium);
			return payMedium;
		}
		return null;
	}

	public int getCount() {
		return payMediumDAO.getRowNum();
	}

	public List getPayMediums() {
		return payMediumDAO.findAll();
	}

	public List getPayMediums(int start, int length) {
		return payMediumDAO.findPageRows(start, length);
	}

	public void updatePayMedium(PayMedium d) {
		// The stored row is read before attachDirty so its previous name is still available for
		// eviction.
		PayMedium old = payMediumDAO.findById(d.getId());
		payMediumDAO.attachDirty(d);
		// Both keys, and the name stored before a rename, are evicted so the next lookup by id or
		// by name reloads from the DAO.
		mCache.remove(d.getId());
		mCache.remove(d.getName());
		if (old != null) mCache.remove(old.getName());
	}

	public void deletePayMedium(long id) {
		// The lookup may be answered from the cache, and the same record is fetched again as the
		// argument to delete.
		PayMedium d = getPayMedium(id);
		if (d != null) {
			payMediumDAO.delete(getPayMedium(id));
			mCache.remove(d.getId());
			mCache.remove(d.getName());
		}
	}

	public PayMediumDAO getPayMediumDAO() {
		return payMediumDAO;
	}

	public void setPayMediumDAO(PayMediumDAO payMediumDAO) {
		this.payMediumDAO = payMediumDAO;
	}

}
