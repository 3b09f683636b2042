/*
 * Identifies a game, area and platform that sends stats, together with its display names, and
 * builds the strings used as folder and cache keys and as labels. createClient replaces one shared
 * static instance, which getClient returns. Equality rests on gameName, area and platform only.
 */
package com.brivavex.stat.core;

import java.io.Serializable;

/**
 * 客户端: 用来标示游戏,区,服,端(PC,Android)等.
 * 在用户测的DiskCache的File名称 采用key为 platform_gameName_area
 */
public class Client implements Serializable{

	private static final long serialVersionUID = 7788322L;
	private String gameName;
	private int area;
	private String platform;
	/**
	 * Holds the last Client made by createClient or set by setClient; each call overwrites it.
	 */
	private static Client client;
	
	private String showName;//游戏在前端显示的名称
	private String showPlatform;//平台在前端显示的名称
	private String des;
	

	public Client(String gameName, int area, String platform, String showName, String showPlatform, String des) {
		super();
		this.gameName = gameName;
		this.area = area;
		this.platform = platform;
		this.showName = showName;
		this.showPlatform = showPlatform;
		this.des = des;
	}
	public synchronized static Client createClient(String gameName, int area, String platform,String showName, String showPlatform, String des){
		client = new Client(gameName, area, platform, showName, showPlatform, des);
		return client;
	}
	
	public String getGameName() {
		return gameName;
	}
	public void setGameName(String gameName) {
		this.gameName = gameName;
	}
	public int getArea() {
		return area;
	}
	public void setArea(int area) {
		this.area = area;
	}
	public String getPlatform() {
		return platform;
	}
	public void setPlatform(String platform) {
		this.platform = platform;
	}
	
	public String getDes() {
		return des;
	}
	public void setDes(String des) {
		this.des = des;
	}
	
	/**
	 * Example: platform "pc", gameName "g" and area 3 give "pc_g_3". DataManager uses this as the
	 * client folder name and as the prefix of cache keys.
	 */
	public String toFileString(){
		return platform+"_"+gameName+"_"+area;
	}
	
	public String toShowString(){
		// Example: showPlatform "PC", showName "G" and area 3 give "PC_[G]_3区".
		return showPlatform+"_["+showName+"]_"+area+"区";
	}

	public static Client getClient() {
		return client;
	}
	
	public static void setClient(Client client) {
		Client.client = client;
	}
	
	
	public String getShowName() {
		return showName;
	}
	public void setShowName(String showName) {
		this.showName = showName;
	}
	
	public String getShowPlatform() {
		return showPlatform;
	}
	public void setShowPlatform(String showPlatform) {
		this.showPlatform = showPlatform;
	}
	
	/**
	 * Display names and des are ignored; a null gameName or platform on this object throws.
	 */
	public boolean equals(Object obj){
		if(obj instanceof Client){
			Client client = (Client)obj;
			return getGameName().equals(client.getGameName())
					&& getArea()==client.getArea()
					&& getPlatform().equals(client.getPlatform());
		}
		return false;
	}
	
	public String toString() {
		return "Client [gameName=" + gameName + ", area=" + area + ", platform=" + platform + ", showName=" + showName + ", showPlatform=" + showPlatform + ", des=" + des + "]";
	}
}
