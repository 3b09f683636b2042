/*
 * Carries one online-player report from a server at an instant, decoded from queued JSON by
 * OnlinePlayerNumService. That service turns server, date and onlinePlayers into an hourly peak
 * row; the type itself does no checks.
 */
package com.brivavex.stat.sanguo.entity.stat_transferEntity;

import java.util.Map;

/**
 * 在线玩家的数据接口
 */
public class OnlinePlayerNum {
	private String server;
	/**
	 * Epoch milliseconds; its hour of day in the JVM's default time zone picks the hourly row.
	 */
	private Long date;
	/**
	 * Primitive int, so a report that never sets it keeps 0.
	 */
	private int onlinePlayers;
	private String model;
	private String weiguo;
	private String shuguo;
	private String wuguo;
	private Map<String , Integer> channal;
	
	public String getServer() {
		return server;
	}
	public void setServer(String server) {
		this.server = server;
	}
	public Long getDate() {
		return date;
	}
	public void setDate(Long date) {
		this.date = date;
	}
	public int getOnlinePlayers() {
		return onlinePlayers;
	}
	public void setOnlinePlayers(int onlinePlayers) {
		this.onlinePlayers = onlinePlayers;
	}
	public String getModel() {
		return model;
	}
	public void setModel(String model) {
		this.model = model;
	}
	public String getWeiguo() {
		return weiguo;
	}
	public void setWeiguo(String weiguo) {
		this.weiguo = weiguo;
	}
	public String getShuguo() {
		return shuguo;
	}
	public void setShuguo(String shuguo) {
		this.shuguo = shuguo;
	}
	public String getWuguo() {
		return wuguo;
	}
	public void setWuguo(String wuguo) {
		this.wuguo = wuguo;
	}
	public Map<String, Integer> getChannal() {
		return channal;
	}
	public void setChannal(Map<String, Integer> channal) {
		this.channal = channal;
	}

}
