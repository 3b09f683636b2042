/*
 * Accepts online-player reports as JSON through addJson, keeps them in a file-backed persistent
 * queue and folds them into hourly peak rows on a worker thread. init, called after queueFile and
 * hourStatManager are set, publishes the static instance, opens the queue and starts the thread.
 * doService turns each decoded report into an HourStat for its server and local hour and writes it
 * only when it beats the stored peak.
 */
package com.brivavex.stat.sanguo.entity.stat_transferEntity.service;

import com.brivavex.stat.sanguo.entity.HourStat;
import com.brivavex.stat.sanguo.entity.stat_transferEntity.OnlinePlayerNum;
import com.brivavex.stat.sanguo.manager.Impl.HourStatManagerImpl;
import com.brivavex.stat.sanguo.tools.JacksonManager;
import com.brivavex.tools.queue.AdvancedFilePersistentQueue;
import com.brivavex.tools.text.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class OnlinePlayerNumService implements Runnable{
	private static Log log = LogFactory.getLog(OnlinePlayerNumService.class.getName());

	/**
	 * Null until init runs; getInstance returns it.
	 */
	private static OnlinePlayerNumService onlinePlayerNumService;

	private String name = "OnlinePlayerNumService";
	private Thread thread;

	private volatile boolean running = false;

	protected String queueFile;

	protected AdvancedFilePersistentQueue queue;

	/**
	 * Set through its setter and used without a null check, so it must be in place before reports
	 * arrive.
	 */
	HourStatManagerImpl hourStatManager;

	public static OnlinePlayerNumService getInstance() {
		return onlinePlayerNumService;
	}

	public void init() {
		onlinePlayerNumService = this;
		FileUtils.chkFolder(queueFile);
		queue = new AdvancedFilePersistentQueue(new File(queueFile), 1000, 64L * 1024 * 1024);
		start();

		System.out.println("[" + this.getClass().getName() + "] [initialized]");
		log.info("[" + this.getClass().getName() + "] [initialized]");
	}
	public void start(){
		running = true;
		Thread t = new Thread(this, name);
		t.start();
		log.info("[start] [" + name + "]");
	}

	/**
	 * Clearing the flag ends the loop only after the current pass, including any 5 s sleep.
	 */
	public void stop(){
		running = false;
		log.info("[stop] [" + name + "]");
	}
	/**
	 * 入队
	 * @param json
	 */
	public void addJson(String json){
		queue.push(json);
		log.info("[OnlinePlayerNumServiceAdvancedFilePersistentQueue add]"+json);
	}

	public void run() {
		// Each pass takes one decoded entry, so a failure loses no other. An empty pass sleeps 5 s.
		while (running) {
			try {
				ArrayList<OnlinePlayerNum> al = new ArrayList<OnlinePlayerNum>();
				while(!(queue.isEmpty())){
					String json = (String)queue.pop();
					if(json == null){
						break;
					}
					OnlinePlayerNum onlinePlayerNum = JacksonManager.getInstance().jsonDecodeEntity(json,OnlinePlayerNum.class);
					if(onlinePlayerNum != null){
						al.add(onlinePlayerNum);
					}
					if(al.size() >= 1){
						break;
					}
				}
				if(al.size() > 0){
					doService(al);
				}else{
					Thread.sleep(5000);
				}
			} catch(Exception e) {
				// Errors from pop, decoding or doService are logged here and the popped report is
				// dropped; the 100 ms pause stops a repeating failure from spinning.
				try {
					Thread.sleep(100);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				e.printStackTrace();
				log.error("[用户动作入库] [异常]",e);
			}
		}
		running = false;
		log.info("[end] [" + name + "]");
	}
	/**
	 * 处理业务逻辑的地方
	 * @param al
	 */
	public void doService(ArrayList<OnlinePlayerNum> al){
		// An empty list passes this check and the loop writes nothing.
		if(al == null){
			return;
		}
		// One list is reused for every write and cleared first, so each addOrUpdateHourStat call
		// gets only the current row.
		ArrayList<HourStat> hourStatList = new ArrayList<HourStat>();
		for(OnlinePlayerNum onlinePlayerNum : al){
			
			Map<String, Integer> channel = onlinePlayerNum.getChannal();
			
			Long date = onlinePlayerNum.getDate();
			String model = onlinePlayerNum.getModel();
			int onlinePlayers = onlinePlayerNum.getOnlinePlayers();
			String server = onlinePlayerNum.getServer();
			String shuguo = onlinePlayerNum.getShuguo();
			String weiguo = onlinePlayerNum.getWeiguo();
			String wuguo = onlinePlayerNum.getWuguo();

			Calendar c = Calendar.getInstance();
			// A report without a date fails when unboxed here, and run logs the exception.
			c.setTimeInMillis(date);
			HourStat hourStat = new HourStat();
			hourStat.setSever(server);
			hourStat.setDate(c.getTime());
			// A report stamped 14:30 in the default time zone gives hourNum 14.
			hourStat.setHourNum(c.get(Calendar.HOUR_OF_DAY));
			hourStat.setMaxOnline(onlinePlayers);
			// Each report is stored on its own, so a later one in the same batch sees it; the
			// row of a server and hour keeps the highest count.
			HourStat stored = hourStatManager.getHourStat(hourStat);
			// With a stored peak of 120, a report of 150 is written while 120 or 90 is not, since
			// only a strictly higher count replaces it.
			if(stored == null || stored.getMaxOnline() < onlinePlayers){
				hourStatList.clear();
				hourStatList.add(hourStat);
				hourStatManager.addOrUpdateHourStat(hourStatList);
			}
		}
	}
	public String getQueueFile() {
		return queueFile;
	}
	public void setQueueFile(String queueFile) {
		this.queueFile = queueFile;
	}
	public HourStatManagerImpl getHourStatManager() {
		return hourStatManager;
	}
	public void setHourStatManager(HourStatManagerImpl hourStatManager) {
		this.hourStatManager = hourStatManager;
	}
}
