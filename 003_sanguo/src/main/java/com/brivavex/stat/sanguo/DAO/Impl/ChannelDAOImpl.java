/*
 * Reads and writes TCHANNEL rows through the base class helpers, mapping each row to a Channel
 * with ROW. Writes report success as at least one affected row.
 */
package com.brivavex.stat.sanguo.DAO.Impl;

import com.brivavex.stat.sanguo.channel.Channel;
import com.brivavex.stat.sanguo.channel.ChannelDAO;

import java.util.List;

/**
 * The channels in TCHANNEL.
 */
public class ChannelDAOImpl extends BaseDaoImpl implements ChannelDAO {

	private static final Row<Channel> ROW = rs -> {
		Channel c = new Channel();
		c.setId(rs.getString("ID"));
		c.setName(rs.getString("NAME"));
		c.setDescription(rs.getString("DESCRIPTION"));
		return c;
	};

	/**
	 * The id comes from the caller and the insert result is not used, so the returned object is
	 * the one passed in.
	 */
	public Channel addChannel(Channel c) {
		insert("insert into TCHANNEL (ID, NAME, DESCRIPTION) values (?,?,?)", c.getId(), c.getName(), c.getDescription());
		return c;
	}

	public boolean updateChannel(Channel c) {
		return update("update TCHANNEL set NAME=?, DESCRIPTION=? where ID=?", c.getName(), c.getDescription(), c.getId()) > 0;
	}

	public boolean deleteChannel(String channelid) {
		return update("delete from TCHANNEL where ID=?", channelid) > 0;
	}

	public List<Channel> getChannels() {
		return query("select * from TCHANNEL order by ID", ROW);
	}

	public Channel getChannel(String channelid) {
		return first("select * from TCHANNEL where ID=?", ROW, channelid);
	}

	public int getChannelsSize() {
		// Reading the count through Number accepts whichever numeric type the driver returns for
		// count(*).
		return first("select count(*) from TCHANNEL", rs -> ((Number) rs.getObject(1)).intValue());
	}

	public List<Channel> getChannelsByPageNum(int firstIndex, int limit) {
		// Limit comes before offset in the arguments: firstIndex 20 with limit 10 returns the 21st
		// to 30th channels in ID order.
		return query("select * from TCHANNEL order by ID limit ? offset ?", ROW, limit, firstIndex);
	}
}
