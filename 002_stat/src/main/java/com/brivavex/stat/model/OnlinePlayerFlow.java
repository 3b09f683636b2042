/*
 * Holds one sample of an online player count for a server, map and camp at a moment, and logs it
 * as a bracketed line through a static log4j logger once setters have filled it.
 */
package com.brivavex.stat.model;

import com.brivavex.tools.text.DateUtil;

import java.io.Serializable;
import java.util.Date;

import org.apache.log4j.Logger;

public class OnlinePlayerFlow implements Serializable {

	private static final long serialVersionUID = -8444907048746087638L;

	public static Logger logger = Logger.getLogger(OnlinePlayerFlow.class);

	/**服务器*/
	private String server = "";
	
	/**地图*/
	private String map = "";
	
	/**阵营*/
	private String polcamp = "";
	
	/**在线人数*/
	private int onlinenum;
	
	/**
	 * Epoch milliseconds, turned into a Date and formatted with yyyyMMdd_HH:mm:ss when logged.
	 */
	private long time;

	/** getter and setter */
	
	public String getServer() {
		return server;
	}

	public void setServer(String server) {
		this.server = server;
	}

	public String getMap() {
		return map;
	}

	public void setMap(String map) {
		this.map = map;
	}

	public String getPolcamp() {
		return polcamp;
	}

	public void setPolcamp(String polcamp) {
		this.polcamp = polcamp;
	}

	public int getOnlinenum() {
		return onlinenum;
	}

	public void setOnlinenum(int onlinenum) {
		this.onlinenum = onlinenum;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public void printLog(){
		logger.info(toLogString());
	}

	/**
	 * Puts the online count first, ahead of server, map and camp.
	 */
	public String toLogString() {
		return new StringBuilder().append("[在线数:").append(onlinenum)
			.append("] [服务器:").append(server)
			.append("] [地图:").append(map)
			.append("] [阵营:").append(polcamp)
			.append("] [时间:").append(DateUtil.formatDate(new Date(time),
					"yyyyMMdd_HH:mm:ss")).append("]").toString();
	}

}
