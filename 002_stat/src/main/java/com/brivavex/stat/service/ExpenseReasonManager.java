/*
 * Manages expense reasons stored by the DAO, with a static LRU cache in front that holds each
 * loaded reason under both its id and its name. Lookups by id or by name fill both keys on a miss,
 * create refuses a name that already exists, and update and delete evict the entries so the next
 * lookup reloads from the DAO. initialize must run before any call, since it creates the cache and
 * sets the instance that getInstance returns.
 */
package com.brivavex.stat.service;

import com.brivavex.stat.dao.ExpenseReasonDAO;
import com.brivavex.stat.model.ExpenseReason;
import com.brivavex.tools.cache.LruMapCache;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ExpenseReasonManager {
	
	protected static ExpenseReasonManager m_self = null;
	
	public static ExpenseReasonManager getInstance(){ return m_self; }
	
	protected final static Log log = LogFactory.getLog(ExpenseReasonManager.class);
	
	/**
	 * Shared by all instances and replaced on each initialize, which drops every cached entry; one
	 * map holds both the id keys and the name keys.
	 */
	protected static LruMapCache mCache ;
	
	protected ExpenseReasonDAO expenseReasonDAO;

	public void initialize() throws Exception{
		mCache = new LruMapCache();
		m_self = this;
		
		System.out.println("[" + ExpenseReasonManager.class.getName() + "] [initialized]");
		log.info("[" + ExpenseReasonManager.class.getName() + "] [initialized]");
	}
	
	/**
	 * Returns null without saving when a reason with the same name already exists, found through
	 * the cache or the DAO; otherwise it saves the reason and caches it under both keys.
	 */
	public ExpenseReason createExpenseReason(ExpenseReason type) {
		ExpenseReason exist = getExpenseReason(type.getName());
		if(exist!=null) return null;
		expenseReasonDAO.save(type);
		mCache.__put(type.getId(), type);
		mCache.__put(type.getName(), type);
		return type;
	}
	
	/**
	 * 根据id获得消费原因
	 */
	public ExpenseReason getExpenseReason(long id) {
		if(mCache.__get(id)!=null){
			return (ExpenseReason)mCache.__get(id);
		}
		ExpenseReason reason = expenseReasonDAO.findById(id);
		if(reason!=null){
			mCache.__put(reason.getId(), reason);
			mCache.__put(reason.getName(), reason);
		}
		return reason;
	}
	
	public ExpenseReason getExpenseReason(String name){
		if(mCache.__get(name)!=null){
			return (ExpenseReason)mCache.__get(name);
		}
		List list = expenseReasonDAO.findByName(name);
		// When several rows share the name, the first one returned by findByName is cached and
		// returned.
		if(list.size()>0){
			ExpenseReason reason =  (ExpenseReason)list.get(0);
			mCache.__put(reason.getId(), reason);
			mCache.__put(reason.getName(), reason);
			return reason;
		}
		return null;
	}
	

	public int getCount() {
		return expenseReasonDAO.getRowNum();
	}

	public List getExpenseReasons() {
		return expenseReasonDAO.findAll();
	}
	
	public List getExpenseReasons(int start, int length) {
		return expenseReasonDAO.findPageRows(start, length);
	}

	public void updateExpenseReason(ExpenseReason reason) {
		ExpenseReason old = expenseReasonDAO.findById(reason.getId());
		expenseReasonDAO.attachDirty(reason);
		// Both keys, and the name stored before a rename, are evicted so the next lookup reloads
		// from the DAO.
		mCache.remove(reason.getId());
		mCache.remove(reason.getName());
		if (old != null) mCache.remove(old.getName());
	}

	/**
	 * No-op when the id is unknown; otherwise it deletes the row and drops both of its cache keys.
	 */
	public void deleteExpenseReason(long id) {
		ExpenseReason reason = getExpenseReason(id);
		if (reason != null) {
			expenseReasonDAO.delete(getExpenseReason(id));
			mCache.remove(reason.getId());
			mCache.remove(reason.getName());
		}

	}
	
	/**
	 * Returns an array of the same length and order as types, with -1 for any name not found; for
	 * example {"a","b"} with only "a" known gives {id of a, -1}.
	 */
	public long[] getTypeIds(String[] types){
		long[] ids = new long[types.length];
		for(int i=0;i<types.length;i++){
			ExpenseReason reason = this.getExpenseReason(types[i]);
			if(reason!=null) ids[i] = reason.getId();
			else ids[i] = -1;
		}
		return ids;
	}

	public ExpenseReasonDAO getExpenseReasonDAO() {
		return expenseReasonDAO;
	}

	public void setExpenseReasonDAO(ExpenseReasonDAO dao) {
		this.expenseReasonDAO = dao;
	}
}
