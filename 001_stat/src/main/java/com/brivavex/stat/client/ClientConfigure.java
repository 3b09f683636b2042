/*
 * Loads the statistics client's settings from a properties file into one shared instance. The
 * server address and port become a Server, and the game name, area id, platform, description and
 * display names become a Client. init sets the file path and then loads it. It must run before
 * anything reads getServer or getClient, which stay null until then. The sender reads both through
 * getInstance on every send.
 */
package com.brivavex.stat.client;

import com.brivavex.stat.core.Client;
import com.brivavex.stat.core.CoreConfigure;
import com.brivavex.stat.core.Server;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Properties;

public class ClientConfigure implements CoreConfigure {

	private String propertiesFile;
	
	private String diskcachePath;
	
	private Server server;
	
	private Client client;
	
	/**
	 * Monitor for the double-checked creation in getInstance; once the instance exists, the outer
	 * null test skips locking.
	 */
	private static Object lock = new Object();
	
	private static ClientConfigure instance;
	
	public static ClientConfigure getInstance(){
		if (instance == null) {
			synchronized (lock) {
				if (instance == null) {
					instance = new ClientConfigure();
				}
			}
		}
		return instance;
	}
	
	/**
	 * Kinds of statistic value, current versus increase. Each constant carries a display name that
	 * setName can change at runtime for every user of the enum.
	 */
	public enum DataType{
		current("当前"),
		increase("增长");
		private String name;
		private DataType(String name) {
			this.name = name;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
	}
	
	/**
	 * Reads propertiesFile, which must be set beforehand; a null path makes FileInputStream throw
	 * and lands in the catch below.
	 */
	private void loadProperties(){
		Properties properties = new Properties();
		try {
			InputStream inStream = new FileInputStream(propertiesFile);
			properties.load(inStream);
			//加载远程接受服务器地址信息
			String serverip =  String.valueOf((properties.get("serverip")));
			//加载远程接受服务器端口信息
			int serverport = Integer.valueOf(String.valueOf((properties.get("serverport"))));
			
			// Properties.load on a stream reads bytes as ISO-8859-1, so turning the text back into
			// those bytes and decoding them as UTF-8 recovers values saved as UTF-8. serverip and
			// area skip this step. A missing key makes toString throw NullPointerException.
			String gameName = new String(properties.get("gameName").toString().getBytes("ISO-8859-1"),"UTF-8"); // 游戏名
			int area =  Integer.valueOf(String.valueOf(properties.get("area"))); // 大区id
			String platform = new String(properties.get("platform").toString().getBytes("ISO-8859-1"),"UTF-8"); // 平台
			String des = new String(properties.get("des").toString().getBytes("ISO-8859-1"),"UTF-8"); // 描述
			
			
			//加载客户端磁盘缓存路径信息
			diskcachePath = new String(properties.get("diskcachepath").toString().getBytes("ISO-8859-1"),"UTF-8");
			server = new Server(serverip,serverport);

			String showPlatform = new String(properties.get("showPlatform").toString().getBytes("ISO-8859-1"),"UTF-8"); // 中文平台显示
			String showName = new String(properties.get("showName").toString().getBytes("ISO-8859-1"),"UTF-8"); // 中文游戏名显示
			client = Client.createClient(gameName, area, platform, showName, showPlatform, des);
			
			// isTest returns false, so the logger branch is the one taken.
			if(isTest()){
				System.out.println("配置文件加载完毕diskcachePath:"+diskcachePath);
				System.out.println("配置文件加载完毕server:"+server);
				System.out.println("配置文件加载完毕client:"+client);
			}else{
				StatClientManager.logger.info("配置文件加载完毕diskcachePath:"+diskcachePath);
				StatClientManager.logger.info("配置文件加载完毕server:"+server);
				StatClientManager.logger.info("配置文件加载完毕client:"+client);
				StatClientManager.logger.info("配置文件加载完毕showPlatform:"+showPlatform);
				StatClientManager.logger.info("配置文件加载完毕showName:"+showName);
			}
			
		} catch (Exception e) {
			// Any missing key, unreadable file or non-numeric port or area ends up here. Fields
			// assigned before the failure keep their new values, and later ones keep their
			// previous values (null on a first load); the failure is thrown on, so the start fails.
			System.out.println("[加载文件异常]"+e.getMessage());
			throw new IllegalStateException("[加载文件异常]"+propertiesFile, e);
		}
	}
	
	public String getPropertiesFile() {
		return propertiesFile;
	}

	public void setPropertiesFile(String propertiesFile) {
		this.propertiesFile = propertiesFile;
	}
	
	public Server getServer() {
		return server;
	}

	public void setServer(Server server) {
		this.server = server;
	}
	
	public Client getClient() {
		return client;
	}

	public void setClient(Client client) {
		this.client = client;
	}

	public static void init(String propertiesFile){
		instance = getInstance();
		
		instance.setPropertiesFile(propertiesFile);
		
		instance.loadProperties();
	}
	
	public static boolean isTest(){
		return false;
	}
	
	/**
	 * Milliseconds since the epoch; the collector compares this with each item's last collection
	 * time.
	 */
	public static long getCurrentTime(){
		Calendar calendar = Calendar.getInstance();
		return calendar.getTimeInMillis();
	}
}
