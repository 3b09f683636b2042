/*
 * Holds one experience-gain record for a player and turns it into a single bracketed log line. The
 * record carries identity, server, level, class, camp, map and channel details. Callers fill the
 * fields through the setters, then call printLog, which sends the text from toLogString to the
 * class logger at info level. String fields start as empty strings, so any left unset add nothing
 * between their brackets. Numeric fields start at zero, and no field is checked against another.
 */
package com.brivavex.stat.model;

import com.brivavex.tools.text.DateUtil;

import java.io.Serializable;
import java.util.Date;

import org.apache.log4j.Logger;

public class PlayerAddExpFlow implements Serializable 
{
	/**
	 * Fixed serialization version; changing it stops previously serialized instances from being
	 * read back.
	 */
	private static final long serialVersionUID = 6755187759056535075L;
	/**
	 * Shared by every instance of this class; printLog writes through it at info level.
	 */
	public static Logger logger = Logger.getLogger(PlayerAddExpFlow.class);
	private String playername = "";
	private String username = "";
	private int nowlevel;
	private String server = "";
	private String career = "";
	/**
	 * In toLogString only the value 1 prints as 女; every other value, including the default 0,
	 * prints as 男.
	 */
	private byte sex;
	private String polcamp = "";
	private String map = "";
	private String channel = "";
	private String channelitem = "";
	private String channelname = "";
	private String channelitemname = "";
	/**
	 * Read as milliseconds since the epoch, because toLogString wraps it in a Date; an unset value
	 * of 0 gives the epoch instant.
	 */
	private long regtime;
	private long uptime;
	/**
	 * Printed next to nowexp with no arithmetic between them, so the two are logged exactly as
	 * set.
	 */
	private int addexp;
	private int nowexp;
	private String reason = "";
	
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
	public int getNowlevel()
	{
		return nowlevel;
	}
	public void setNowlevel(int nowlevel)
	{
		this.nowlevel = nowlevel;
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
	public String getMap()
	{
		return map;
	}
	public void setMap(String map)
	{
		this.map = map;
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
	public long getUptime()
	{
		return uptime;
	}
	public void setUptime(long uptime)
	{
		this.uptime = uptime;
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
	public long getRegtime() 
	{
		return regtime;
	}
	public void setRegtime(long regtime) 
	{
		this.regtime = regtime;
	}
	public int getAddexp() 
	{
		return addexp;
	}
	public void setAddexp(int addexp) 
	{
		this.addexp = addexp;
	}
	public String getReason() 
	{
		return reason;
	}
	public void setReason(String reason) 
	{
		this.reason = reason;
	}
	public int getNowexp() 
	{
		return nowexp;
	}
	public void setNowexp(int nowexp) 
	{
		this.nowexp = nowexp;
	}
	/**
	 * The text is built at call time, so fields set after this call do not affect the line already
	 * logged.
	 */
	public void printLog()
	{
		logger.info(this.toLogString());
	}
	
	/**
	 * Appends the fields in a fixed order: names, server, level, class, sex, camp, map, channel
	 * pair, sub-channel pair, both timestamps, then gain, current total and reason. A null passed
	 * to a string setter appears as the text null.
	 */
	public String toLogString()
	{
		StringBuffer sb = new StringBuffer();
		
		sb.append("[玩家名:").append(this.playername);
		sb.append("] [用户名:").append(this.username);
		sb.append("] [服务器:").append(this.server);
		sb.append("] [级别:").append(this.nowlevel);
		// This closing bracket has no trailing space, so the level and class groups print back to
		// back, as in ...][职业:....
		sb.append("]");
		sb.append("[职业:").append(this.career);
		sb.append("] [性别:").append(this.sex==1? "女":"男");
		sb.append("] [阵营:").append(this.polcamp);
		sb.append("] [地图:").append(this.map);
		// The channel code and its name share one bracket, separated by a slash; for example,
		// channel a and name b print as [渠道:a/b].
		sb.append("] [渠道:").append(this.channel).append("/").append(this.channelname).append("] ");
		sb.append("[子渠道:").append(this.channelitem).append("/").append(this.channelitemname);
		// regtime is wrapped in a Date and handed to DateUtil.formatDate with the pattern
		// yyyyMMdd_HH:mm:ss; the occurrence time on the next lines is handled the same way.
		sb.append("] [账号注册时间:").append(DateUtil.formatDate(new Date(this.regtime),"yyyyMMdd_HH:mm:ss"));
		sb.append("] ");
		sb.append("[发生时间:").append(DateUtil.formatDate(new Date(this.uptime),"yyyyMMdd_HH:mm:ss"));
		sb.append("] ");
		sb.append("[经验值:").append(this.addexp).append("] [当前经验:").append(this.nowexp).append("] [原因:").append(this.reason).append("]");
		return sb.toString();
	}
}
