package com.brivavex.stat.sanguo.channel;

import java.util.List;

/**
 * Storage of the channels.
 */
public interface ChannelDAO {

	public Channel addChannel(Channel channel);

	public boolean updateChannel(Channel channel);

	public boolean deleteChannel(String channelid);

	public List<Channel> getChannels();

	public Channel getChannel(String channelid);

	public int getChannelsSize();

	/** At most limit channels from the firstIndex-th (from 0), in code order. */
	public List<Channel> getChannelsByPageNum(int firstIndex, int limit);
}
