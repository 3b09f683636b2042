/*
 * Describes the creation or deletion of a player character and renders it as one log line. The
 * record holds account, server, class, sex, camp and channel details plus a quick-registration
 * flag, and the deleted field chooses which of the two events the line reports. Setters fill the
 * fields, and printLog logs the result of toLogString at info level. Unlike the other flow
 * records, it has no level, map or registration time, only one event time.
 */
package com.brivavex.stat.model;

import com.brivavex.tools.text.DateUtil;

import java.io.Serializable;
import java.util.Date;

import org.apache.log4j.Logger;

public class PlayerCreateFlow implements Serializable 
{
	/**
	 * Serialization version; changing it breaks reading of instances serialized before the change.
	 */
	private static final long serialVersionUID = 8054805640346242937L;
	/**
	 * Shared logger used by printLog at info level.
	 */
	public static Logger logger = Logger.getLogger(PlayerCreateFlow.class);
	private String playername = "";
	private String username = "";
	/**
	 * Appended as a boolean, so the log shows true or false in its bracket.
	 */
	private boolean quickreg;
	private String server = "";
	private String career = "";
	/**
	 * Only 1 is logged as 女; 0 and every other value are logged as 男.
	 */
	private byte sex;
	private String polcamp = "";
	private String channel = "";
	private String channelitem = "";
	private String channelname = "";
	private String channelitemname = "";
	/**
	 * Epoch milliseconds; formatted in toLogString, and an unset 0 gives the epoch instant.
	 */
	private long time;
	/**
	 * Only 0 counts as creation in the log; any other value, such as 1 or -1, is reported as
	 * deletion.
	 */
	private int deleted;
	
	public String getPlayername()
	{
		return playername;
	}
	public void setPlayername(String playername)
	{
		this.playername = playername;
	}
	public String getUsername()
	{
		return username;
	}
	public void setUsername(String username)
	{
		this.username = username;
	}
	public boolean isQuickreg() 
	{
		return quickreg;
	}
	public void setQuickreg(boolean quickreg) 
	{
		this.quickreg = quickreg;
	}
	public String getServer()
	{
		return server;
	}
	public void setServer(String server)
	{
		this.server = server;
	}
	public String getCareer()
	{
		return career;
	}
	public void setCareer(String career)
	{
		this.career = career;
	}
	public byte getSex()
	{
		return sex;
	}
	public void setSex(byte sex)
	{
		this.sex = sex;
	}
	public String getPolcamp()
	{
		return polcamp;
	}
	public void setPolcamp(String polcamp)
	{
		this.polcamp = polcamp;
	}
	public String getChannel()
	{
		return channel;
	}
	public void setChannel(String channel)
	{
		this.channel = channel;
	}
	public String getChannelitem() 
	{
		return channelitem;
	}
	public void setChannelitem(String channelitem) 
	{
		this.channelitem = channelitem;
	}
	public long getTime()
	{
		return time;
	}
	public void setTime(long time)
	{
		this.time = time;
	}
	public String getChannelname() 
	{
		return channelname;
	}
	public void setChannelname(String channelname) 
	{
		this.channelname = channelname;
	}
	public String getChannelitemname() 
	{
		return channelitemname;
	}
	public void setChannelitemname(String channelitemname) 
	{
		this.channelitemname = channelitemname;
	}
	public int getDeleted() 
	{
		return deleted;
	}
	public void setDeleted(int deleted) 
	{
		this.deleted = deleted;
	}
	
	/**
	 * Builds the text at call time and logs it at info level; fields set afterwards are not
	 * reflected.
	 */
	public void printLog()
	{
		logger.info(this.toLogString());
	}
	public String toLogString()
	{
		StringBuffer sb = new StringBuffer();
		
		// The event tag opens the line, so a record with the default deleted value of 0 starts
		// with [新增].
		sb.append("[").append(deleted==0? "新增":"删除");
		sb.append("] [玩家名:").append(this.playername).append("] [用户名:").append(this.username);
		sb.append("] [是否快速注册:").append(this.quickreg);
		sb.append("] [服务器:").append(this.server);
		// Ends the server group with a trailing space before the class bracket.
		sb.append("] ");
		sb.append("[职业:").append(this.career);
		sb.append("] [性别:").append(this.sex==1? "女":"男");
		sb.append("] [阵营:").append(this.polcamp);
		sb.append("] [渠道:").append(this.channel).append("/").append(this.channelname).append("] ");
		sb.append("[子渠道:").append(this.channelitem).append("/").append(this.channelitemname);
		// The single time field is wrapped in a Date and passed to DateUtil.formatDate with the
		// pattern yyyyMMdd_HH:mm:ss.
		sb.append("] [时间:").append(DateUtil.formatDate(new Date(this.time),"yyyyMMdd_HH:mm:ss")).append("]");
		return sb.toString();
	}
}
