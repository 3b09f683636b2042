/*
 * Manages payment-platform records through a DAO, with a static LRU cache in which each record
 * sits under two keys, its id and its name. Reads check the cache and fall back to the DAO,
 * caching any row found under both keys. Creation returns null for a name that is already taken,
 * and update and delete remove the affected keys instead of rewriting them. Call initialize before
 * use, because it builds the cache and publishes the singleton.
 */
package com.brivavex.stat.service;

import com.brivavex.stat.dao.PayPlatformDAO;
import com.brivavex.stat.model.PayPlatform;
import com.brivavex.tools.cache.LruMapCache;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PayPlatformManager {
	protected static PayPlatformManager m_self = null;
	protected static final Log log = LogFactory.getLog(PayPlatformManager.class);
	/**
	 * Created in initialize and shared statically, so every instance and caller sees the same
	 * entries.
	 */
	protected static LruMapCache mCache ;
	protected PayPlatformDAO payPlatformDAO;

	public static PayPlatformManager getInstance() {
		return m_self;
	}

	public void initialize() throws Exception {
		
		mCache = new LruMapCache();
		
		m_self = this;

		System.out.println("["+PayPlatformManager.class.getName()+"] [initialized]");
		log.info("["+PayPlatformManager.class.getName()+"] [initialized]");
	}

	public PayPlatform createPayPlatform(PayPlatform payPlatform) {
		// The name check goes through getPayPlatform, so it consults the cache before querying the
		// DAO.
		if(getPayPlatform(payPlatform.getName())!=null)
		{
			return null;
		}
		payPlatformDAO.save(payPlatform);
		
		mCache.__put(payPlatform.getId(), payPlatform);
		mCache.__put(payPlatform.getName(), payPlatform);
		return payPlatform;
	}

	public PayPlatform getPayPlatform(long id) {
		// On a hit the cache is queried a second time to fetch the value returned.
		if (mCache.__get(id) != null){
			return (PayPlatform)mCache.__get(id);
		}
		PayPlatform payPlatform = payPlatformDAO.findById(id);
		if (payPlatform != null){
			mCache.__put(payPlatform.getId(), payPlatform);
			mCache.__put(payPlatform.getName(), payPlatform);
		}
		return payPlatform;
	}

	public PayPlatform getPayPlatform(String name) {
		if (mCache.__get(name) != null){
			return (PayPlatform)mCache.__get(name);
		}
		
		List list = payPlatformDAO.findByName(name);
		// Only the first row matching the name is returned and cached.
		if (list.size() > 0){
			PayPlatform payPlatform = (PayPlatform)list.get(0);
			mCache.__put(payPlatform.getId(), payPlatform);
			mCache.__put(payPlatform.getName(), payPlatform);
			return payPlatform;
		}
		return null;
	}

	public int getCount() {
		return payPlatformDAO.getRowNum();
	}

	public List getPayPlatforms() {
		return payPlatformDAO.findAll();
	}

	public List getPayPlatforms(int start, int length) {
		return payPlatformDAO.findPageRows(start, length);
	}

	public void updatePayPlatform(PayPlatform d) {
		// Loaded before attachDirty so that a rename can still evict the entry under the old name.
		PayPlatform old = payPlatformDAO.findById(d.getId());
		payPlatformDAO.attachDirty(d);
		// Updates evict rather than refresh, so the stored row is reread on next access; the
		// name stored before a rename is evicted too.
		mCache.remove(d.getId());
		mCache.remove(d.getName());
		if (old != null) mCache.remove(old.getName());
	}

	public void deletePayPlatform(long id) {
		// Both cache keys are removed after delete, so later lookups by id or by name go back to
		// the DAO.
		PayPlatform d = getPayPlatform(id);
		if (d != null) {
			payPlatformDAO.delete(getPayPlatform(id));
			mCache.remove(d.getId());
			mCache.remove(d.getName());
		}
	}

	public PayPlatformDAO getPayPlatformDAO() {
		return payPlatformDAO;
	}

	public void setPayPlatformDAO(PayPlatformDAO payPlatformDAO) {
		this.payPlatformDAO = payPlatformDAO;
	}

}
