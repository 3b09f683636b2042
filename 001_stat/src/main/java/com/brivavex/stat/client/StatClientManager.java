/*
 * Starts the statistics client: it loads configuration, then starts the collector and sender
 * threads, and main registers two sample items afterwards. Configuration loads first because a
 * failed load throws, which stops the start before any thread runs, and because the sender reads
 * the server from it.
 */
package com.brivavex.stat.client;

import com.brivavex.stat.client.test.MemoryStatItem;
import com.brivavex.stat.client.test.OnlinePlayerStatItem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 统计系统客户端接入管理器
 */
public final class StatClientManager {

	/**
	 * Public so the configuration, collector and sender all log through it.
	 */
	public static Logger logger = LoggerFactory.getLogger(StatClientManager.class);
	
	/**
	 * 配置文件路径
	 */
	private String propertiesFile;

	public String getPropertiesFile() {
		return propertiesFile;
	}
	
	public void setPropertiesFile(String propertiesFile) {
		this.propertiesFile = propertiesFile;
	}

	public void init() {
		if(ClientConfigure.isTest()){
 			propertiesFile = "E:/works/stat_game/conf/statconf.properties";
			System.out.println("------------------------------------统计系统开始启动------------------------------------------------------");
		}else{
			logger.info("------------------------------------统计系统开始启动------------------------------------------------------");
		}
		// 加载资源文件
		ClientConfigure.init(propertiesFile);
		
		// 启动统计数据收集器
		StatCollector.init();
		
		//发送器启动
		StatSender.init();
		
		if(ClientConfigure.isTest()){
			System.out.println("------------------------------------统计系统启动完毕------------------------------------------------------");
		}else{
			logger.info("------------------------------------统计系统启动完毕------------------------------------------------------");
		}
	}

	public static void main(String[] args) {
		
		StatClientManager manager = new StatClientManager();
		// The first argument is the properties path; with no argument, args[0] throws before init.
		manager.setPropertiesFile(args[0]);
		manager.init();
		MemoryStatItem defaultStatItem = new MemoryStatItem(); 
		// Registering after the threads start works because the item list is copy-on-write, so the
		// collector's loop never sees a half-changed list.
		StatCollector.getInstance().register(defaultStatItem);
		
		OnlinePlayerStatItem item = new OnlinePlayerStatItem();
		StatCollector.getInstance().register(item);
	}
}
