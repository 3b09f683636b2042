/*
 * Forwards channel create, update, delete and lookup calls to a ChannelDAO, and builds paged
 * channel lists. The DAO is supplied through setChannelDAO. init() registers the shared instance,
 * so getInstance() returns null until init() has run.
 */
package com.brivavex.stat.sanguo.channel;

import com.brivavex.stat.sanguo.tools.Pager;

import java.util.List;

public class ChannelManager {
	
	private static ChannelManager channelManager;
	
	private ChannelDAO channelDAO;
	
	public ChannelDAO getChannelDAO() {
		return this.channelDAO;
	}

	public void setChannelDAO(ChannelDAO channelDAO) {
		this.channelDAO = channelDAO;
	}

	public static ChannelManager getInstance(){
		return channelManager;
	}
	
	public void init(){
		channelManager = this;
	}
	
	public Channel addChannel(Channel channel){
		return channelDAO.addChannel(channel);
	}
	
	public boolean updateChannel(Channel channel){
		return channelDAO.updateChannel(channel);
	}
	
	public boolean deleteChannel(String channelid){
		return channelDAO.deleteChannel(channelid);
	}
	
	public List<Channel> getChannelAll(){
		return channelDAO.getChannels();
	}
	
	
	public Channel getChannel(String channelid){
		return channelDAO.getChannel(channelid);
	}
	
	/**
	 * Counts all channels for the pager, then fetches one page starting at a zero-based offset.
	 * pageNo is one-based, so pageNo 3 with limit 20 reads from row 40.
	 */
	public Pager<Channel> getPager(int pageNo,int limit){
		int totalCount = channelDAO.getChannelsSize();
		
		Pager<Channel> pager = new Pager<Channel>(totalCount,pageNo,limit);
		int firstIndex = (pageNo - 1) * limit; 
		pager.setList(channelDAO.getChannelsByPageNum(firstIndex, limit));
	
		return pager;
	}
	
}
