/*
 * Records one cancelled exchange order for a player and renders it as one bracketed log line. The
 * line combines identity, server, level, class, camp, map and channel fields with the order's
 * type, id, price and amount. Setters fill the fields, and printLog then logs the result of
 * toLogString at info level. All strings except etype start empty, and numeric fields start at
 * zero. Nothing here validates the values or relates them to each other.
 */
package com.brivavex.stat.model;

import com.brivavex.tools.text.DateUtil;

import java.io.Serializable;
import java.util.Date;

import org.apache.log4j.Logger;

public class PlayerCancelExchangeFlow implements Serializable 
{
	/**
	 * Fixed serialization version; altering it makes earlier serialized instances unreadable by
	 * this class.
	 */
	private static final long serialVersionUID = -1125918238937792725L;
	/**
	 * One logger shared by all instances; printLog uses it at info level.
	 */
	public static Logger logger = Logger.getLogger(PlayerCancelExchangeFlow.class);
	private String playername = "";
	private String username = "";
	private int nowlevel;
	private String server = "";
	private String career = "";
	/**
	 * Only 1 maps to 女 in the log; 0, 2 or any other byte maps to 男.
	 */
	private byte sex;
	private String polcamp = "";
	private String map = "";
	private String channel = "";
	private String channelitem = "";
	private String channelname = "";
	private String channelitemname = "";
	/**
	 * Treated as epoch milliseconds in toLogString; left at 0, it formats as the epoch instant.
	 */
	private long regtime;
	private long uptime;
	/**
	 * Has no initializer, so until it is set it stays null, and toLogString prints the text null
	 * inside its bracket.
	 */
	private String etype;
	/**
	 * Logged as the raw long; price and amount are never multiplied or scaled here.
	 */
	private long price;
	private long amount;
	/**
	 * Appears only in the log line, where it is printed before price even though it is declared
	 * after amount.
	 */
	private long orderid;
	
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
	public String getEtype() 
	{
		return etype;
	}
	public void setEtype(String etype) 
	{
		this.etype = etype;
	}
	public long getPrice() 
	{
		return price;
	}
	public void setPrice(long price) 
	{
		this.price = price;
	}
	public long getAmount() 
	{
		return amount;
	}
	public void setAmount(long amount) 
	{
		this.amount = amount;
	}
	
	public long getOrderid() 
	{
		return orderid;
	}
	public void setOrderid(long orderid) 
	{
		this.orderid = orderid;
	}
	/**
	 * Reads every field at call time; changes made after logging do not alter the record already
	 * written.
	 */
	public void printLog()
	{
		logger.info(this.toLogString());
	}
	
	/**
	 * Same identity, map, channel and timestamp layout as the other flow records, followed by
	 * order type, order id, price and amount, in that order.
	 */
	public String toLogString()
	{
		StringBuffer sb = new StringBuffer();
		
		sb.append("[玩家名:").append(this.playername);
		sb.append("] [用户名:").append(this.username);
		sb.append("] [服务器:").append(this.server);
		sb.append("] [级别:").append(this.nowlevel);
		// No space follows this bracket, so level and class print as ...][职业:....
		sb.append("]");
		sb.append("[职业:").append(this.career);
		sb.append("] [性别:").append(this.sex==1? "女":"男");
		sb.append("] [阵营:").append(this.polcamp);
		sb.append("] [地图:").append(this.map);
		// Channel code and channel name are joined with a slash inside one bracket, e.g. [渠道:a/b].
		sb.append("] [渠道:").append(this.channel).append("/").append(this.channelname).append("] ");
		sb.append("[子渠道:").append(this.channelitem).append("/").append(this.channelitemname);
		sb.append("] [账号注册时间:").append(DateUtil.formatDate(new Date(this.regtime),"yyyyMMdd_HH:mm:ss"));
		sb.append("] ");
		sb.append("[发生时间:").append(DateUtil.formatDate(new Date(this.uptime),"yyyyMMdd_HH:mm:ss"));
		sb.append("] ");
		// With etype still unset, this group reads [单子类型:null].
		sb.append("[单子类型:").append(this.etype);
		sb.append("] [订单:").append(this.orderid);
		sb.append("] [价格:").append(this.price);
		sb.append("] [数量:").append(this.amount);
		sb.append("]");
		return sb.toString();
	}
}
