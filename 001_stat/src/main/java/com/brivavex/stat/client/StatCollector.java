/*
 * Runs on its own thread and, every frequency milliseconds, asks each registered item for data
 * once its interval since the last collection has passed, buffering the arrays per item. At the
 * end of each pass it hands every buffer to the sender and empties it. It holds the sender's
 * monitor while doing so, so the sender's send loop, which locks the same object, never runs
 * mid-handoff.
 */
package com.brivavex.stat.client;

import com.brivavex.stat.interfaces.StatData;
import com.brivavex.stat.interfaces.StatItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 收集统计项的统计数据
 */
public class StatCollector implements Runnable {

	/**
	 * Floor for frequency; setFrequency only accepts larger values.
	 */
	static long defaultFrequency=1000;

	
	/**
	 * 记录注册的统计项
	 */
	private List<StatItem> registeredStatItems = new CopyOnWriteArrayList<StatItem>();

	/**
	 * 记录等待传输的统计数据
	 */
	private Map<StatItem , List<StatData[]>> waitTransferData = new HashMap<StatItem , List<StatData[]>>();

	private static StatCollector instance = null;

	private static Object lock = new Object();
	/**
	 * 数据收集频率
	 */
	private long frequency = defaultFrequency;

	public static StatCollector getInstance() {
		if (instance == null) {
			synchronized (lock) {
				if (instance == null) {
					instance = new StatCollector();
				}
			}
		}
		return instance;
	}

	/**
	 * 外部调用，用来注册自己想要的统计项
	 * @param item
	 */
	public void register(StatItem item) {
		System.out.println("[注册系统:"+item.toString());
		registeredStatItems.add(item);
	}

	public List<StatItem> getRegisteredStatItems() {
		return registeredStatItems;
	}

	public void setRegisteredStatItems(List<StatItem> registeredStatItems) {
		this.registeredStatItems = registeredStatItems;
	}

	public long getFrequency() {
		return frequency;
	}
	/**
	 * 数据收集频率放大控制
	 * @param frequency
	 */
	public void setFrequency(long frequency) {
		// Only raises the interval: with the default 1000, a value of 5000 is stored but 500 or
		// 1000 is ignored.
		if(frequency>defaultFrequency){
			this.frequency = frequency;
		}
	}

	/**
	 * 收集到的数据添加到待发送列表中 自己调用
	 * @param statItem
	 * @param datas
	 */
	public void addData(StatItem statItem,StatData [] datas){
		// Creates the list the first time an item is seen; entries are never removed, so after
		// each handoff the item stays as a key with an empty list.
		if(!waitTransferData.containsKey(statItem)){
			waitTransferData.put(statItem, new ArrayList<StatData[]>());
		}
		waitTransferData.get(statItem).add(datas);
	}

	@Override
	public void run() {

		while (true) {
			try {
				Thread.sleep(frequency);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			long now = ClientConfigure.getCurrentTime();
			for (StatItem statItem : registeredStatItems) {
				// Example: last collection at 10000 ms and distance 5000 means now 14999 skips the
				// item while 15000 collects it.
				if(now - statItem.getLastCollectionTime()  >= statItem.getTimeDistance()){
					StatData[] datas = statItem.getDefaultData();
					if(datas != null){
						addData(statItem,datas);
						StatClientManager.logger.info("[收集器] [收集到数据] [{}] [数量:{}]",statItem.getClass(),datas.length);
					}else{
						StatClientManager.logger.info("[收集器] [收集到数据] [{}] [datas = null]",statItem.getClass());
					}
				}

			}
			synchronized (StatSender.getInstance()) {
				Iterator<StatItem> itor = waitTransferData.keySet().iterator();
				while (itor.hasNext()) {
					StatItem statItem = itor.next();
					StatSender.getInstance().addData(statItem , waitTransferData.get(statItem));
					// The sender has copied the array references into its own list, so clearing
					// here drops only the collector's buffer.
					waitTransferData.get(statItem).clear();
				}
			}
		}
	}

	/**
	 * 对外提供启动方法
	 */
	public static void init(){
		try {	
			System.out.println(StatCollector.class+"[统计收集器启动中......]");
			instance = getInstance();
			// The thread inherits daemon status from its creator; started from main, it keeps the
			// JVM alive because run never returns.
			Thread thread = new Thread(instance, "统计收集器");
			thread.start();
			System.out.println(StatCollector.class+"[统计收集器加载完毕!]");
		} catch (Exception e) {
			System.out.println("[收集器启动异常]"+e.getMessage());
		}
	}


}
