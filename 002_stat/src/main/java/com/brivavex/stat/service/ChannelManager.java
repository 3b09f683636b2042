/*
 * Channel lookup service with a static singleton and a static LRU cache, both set by initialize(),
 * which must run before any other call. A channel is cached under its id and its key at once,
 * whether createChannel has just saved it or either lookup has loaded it. updateChannel and
 * deleteChannel evict both entries instead of refreshing them. Counts and lists read the DAO
 * directly.
 */
package com.brivavex.stat.service;

import com.brivavex.stat.dao.ChannelDAO;
import com.brivavex.stat.model.Channel;
import com.brivavex.tools.cache.LruMapCache;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Caches each Channel twice in one LRU map, under its boxed long id and under its key.
 */
public class ChannelManager {

	protected static ChannelManager m_self = null;
	protected final static Log log = LogFactory.getLog(ChannelManager.class);
	protected static LruMapCache mCache;

	protected ChannelDAO channelDAO;

	public static ChannelManager getInstance(){
		return m_self;
	}

	public void initialize() throws Exception{
		mCache = new LruMapCache();
		m_self = this;
		System.out.println(
				"["+ChannelManager.class.getName()+"] [initialized]");
		log.info("["+ChannelManager.class.getName()+"] [initialized]");
	}

	/**
	 * Returns null without saving when a channel with this key already exists.
	 */
	public Channel createChannel(Channel channel){
		if(this.getChannel(channel.getKey()) != null) {
			return null;
		}
		channelDAO.save(channel);
		// Both puts use the values the object holds once save has returned.
		mCache.__put(channel.getId(),channel);
		mCache.__put(channel.getKey(),channel);
		return channel;
	}

	public Channel getChannel(long id){
		if (mCache.__get(id) != null){
			return (Channel)mCache.__get(id);
		}
		Channel channel = channelDAO.findById(id);
		if (channel != null){
			mCache.__put(channel.getId(),channel);
			mCache.__put(channel.getKey(),channel);
		}
		return channel;
	}

	public Channel getChannel(String key){
		if (mCache.__get(key) != null){
			return (Channel)mCache.__get(key);
		}
		List list = channelDAO.findByKey(key);
		// An empty result yields null and caches nothing, so each lookup of an unknown key reaches
		// the DAO.
		if(list.size() > 0) {
			Channel channel = (Channel)list.get(0);
			mCache.__put(channel.getId(),channel);
			mCache.__put(channel.getKey(),channel);
			return channel;
		}
		return null;
	}

	public int getCount(){
		return channelDAO.getRowNum();
	}

	public List getChannels(){
		return channelDAO.findAll();
	}

	public List getChannels(int start,int length){
		return channelDAO.findPageRows(start,length);
	}

	public void updateChannel(Channel channel){
		// Evicting rather than re-putting means the next read reloads the row from the DAO.
		channelDAO.attachDirty(channel);
		mCache.remove(channel.getId());
		mCache.remove(channel.getKey());
	}

	public void deleteChannel(long id){
		// Looks the channel up first so that delete receives a loaded object; a missing id leaves
		// everything untouched.
		Channel channel = getChannel(id);
		if (channel != null){
			channelDAO.delete(channel);
			mCache.remove(channel.getId());
			mCache.remove(channel.getKey());
		}
	}

	public ChannelDAO getChannelDAO() {
		return channelDAO;
	}

	public void setChannelDAO(ChannelDAO channelDAO) {
		this.channelDAO = channelDAO;
	}
}
