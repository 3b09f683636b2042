/*
 * Process-wide access point for ChannelItem rows. initialize() publishes the instance through
 * getInstance() and creates the static LRU cache, which the lookups fill from ChannelItemDAO on a
 * miss. Both lookups store the item under id and key together, so a read by either one warms the
 * other. Update and delete drop both entries, so the next read goes back to the DAO. Listing and
 * counting go straight to the DAO and never touch the cache.
 */
package com.brivavex.stat.service;

import com.brivavex.stat.dao.ChannelItemDAO;
import com.brivavex.stat.model.ChannelItem;
import com.brivavex.tools.cache.LruMapCache;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Caches each ChannelItem twice in one LRU map, under its boxed long id and under its key.
 */
public class ChannelItemManager {

	protected static ChannelItemManager m_self = null;
	protected final static Log log = LogFactory.getLog(ChannelItemManager.class);
	/**
	 * Static and null until initialize() runs, so any lookup before that throws
	 * NullPointerException; a second initialize() discards all cached items.
	 */
	protected static LruMapCache mCache;

	protected ChannelItemDAO channelItemDAO;

	public static ChannelItemManager getInstance(){
		return m_self;
	}

	public void initialize() throws Exception{
		mCache = new LruMapCache();
		m_self = this;
		System.out.println(
				"["+ChannelItemManager.class.getName()+"] [initialized]");
		log.info("["+ChannelItemManager.class.getName()+"] [initialized]");
	}

	/**
	 * Returns null without saving when a channelItem with this key already exists.
	 */
	public ChannelItem createChannelItem(ChannelItem channelItem){
		if(this.getChannelItem(channelItem.getKey()) != null) {
			return null;
		}
		channelItemDAO.save(channelItem);
		mCache.__put(channelItem.getId(),channelItem);
		mCache.__put(channelItem.getKey(),channelItem);
		return channelItem;
	}

	public ChannelItem getChannelItem(long id){
		// Probes the cache twice, once to test and once to return, so a hit costs two lookups.
		if (mCache.__get(id) != null){
			return (ChannelItem)mCache.__get(id);
		}
		ChannelItem channelItem = channelItemDAO.findById(id);
		if (channelItem != null){
			mCache.__put(channelItem.getId(),channelItem);
			mCache.__put(channelItem.getKey(),channelItem);
		}
		return channelItem;
	}

	public ChannelItem getChannelItem(String key){
		if (mCache.__get(key) != null){
			return (ChannelItem)mCache.__get(key);
		}
		List list = channelItemDAO.findByKey(key);
		// If findByKey returns several rows, only the first is used and cached.
		if(list.size() > 0) {
			ChannelItem channelItem = (ChannelItem)list.get(0);
			mCache.__put(channelItem.getId(),channelItem);
			mCache.__put(channelItem.getKey(),channelItem);
			return channelItem;
		}
		return null;
	}

	public int getCount(){
		return channelItemDAO.getRowNum();
	}

	public List getChannelItems(){
		return channelItemDAO.findAll();
	}

	public List getChannelItems(int start,int length){
		return channelItemDAO.findPageRows(start,length);
	}

	public void updateChannelItem(ChannelItem channelItem){
		channelItemDAO.attachDirty(channelItem);
		mCache.remove(channelItem.getId());
		mCache.remove(channelItem.getKey());
	}

	public void deleteChannelItem(long id){
		// Resolves through getChannelItem, so a cached copy is what gets deleted; an unknown id
		// does nothing.
		ChannelItem channelItem = getChannelItem(id);
		if (channelItem != null){
			channelItemDAO.delete(channelItem);
			mCache.remove(channelItem.getId());
			mCache.remove(channelItem.getKey());
		}
	}

	public ChannelItemDAO getChannelItemDAO() {
		return channelItemDAO;
	}

	public void setChannelItemDAO(ChannelItemDAO channelItemDAO) {
		this.channelItemDAO = channelItemDAO;
	}
}
