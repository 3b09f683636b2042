/*
 * Accepts per-day online-time reports as JSON through addJson, keeps them in a file-backed
 * persistent queue and applies them to daily stats on a worker thread. init must run after
 * queueFile, playerManager and dayStatManager are set: it publishes the static instance, opens the
 * queue and starts the thread. doService resolves each decoded DayOnlineTime's player by name and
 * server, then adds the time to that day's DayStat or creates one.
 */
package com.brivavex.stat.sanguo.entity.stat_transferEntity.service;

import com.brivavex.stat.sanguo.entity.DayStat;
import com.brivavex.stat.sanguo.entity.Player;
import com.brivavex.stat.sanguo.entity.stat_transferEntity.DayOnlineTime;
import com.brivavex.stat.sanguo.manager.Impl.DayStatManagerImpl;
import com.brivavex.stat.sanguo.manager.Impl.PlayerManagerImpl;
import com.brivavex.stat.sanguo.tools.JacksonManager;
import com.brivavex.tools.queue.AdvancedFilePersistentQueue;
import com.brivavex.tools.text.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DayOnlineTimeService implements Runnable{
	private static Log log = LogFactory.getLog(DayOnlineTimeService.class.getName());

	/**
	 * Set by init; getInstance returns null until then, and afterwards the last instance
	 * initialised.
	 */
	private static DayOnlineTimeService dayOnlineTimeService;

	private String name = "DayOnlineTimeService";
	private Thread thread;

	/**
	 * Volatile so a stop() from another thread is seen at the worker's next loop check.
	 */
	private volatile boolean running = false;

	protected String queueFile;

	protected AdvancedFilePersistentQueue queue;

	/**
	 * Both managers come from setters and are used without null checks, so they must be set before
	 * entries reach doService.
	 */
	PlayerManagerImpl playerManager;
	DayStatManagerImpl dayStatManager;

	public static DayOnlineTimeService getInstance() {
		return dayOnlineTimeService;
	}

	public void init() {
		dayOnlineTimeService = this;
		FileUtils.chkFolder(queueFile);
		// The queue is assigned before start() so the worker never polls a null queue.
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
	 * The worker exits only after its current pass, which may include a 5 s sleep.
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
		// Producers call this on their own thread; the worker consumes the entry later, and the
		// full JSON is logged.
		queue.push(json);
		log.info("[DayOnlineTimeServiceAdvancedFilePersistentQueue add]"+json);
	}

	public void run() {
		// Each pass collects one decoded entry, so a failure loses no other. An empty pass sleeps
		// 5 s before polling again.
		while (running) {
			try {
				ArrayList<DayOnlineTime> al = new ArrayList<DayOnlineTime>();
				while(!(queue.isEmpty())){
					String json = (String)queue.pop();
					if(json == null){
						break;
					}
					DayOnlineTime dayOnlineTime = JacksonManager.getInstance().jsonDecodeEntity(json,DayOnlineTime.class);
					// A message that decodes to null is dropped, and because the list is still
					// empty the loop pops the next one in the same pass.
					if(dayOnlineTime != null){
						al.add(dayOnlineTime);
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
				// Any exception from pop, decoding or doService lands here; the popped entry is
				// not pushed back, and the 100 ms pause keeps a repeating failure from spinning.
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
	public void doService(ArrayList<DayOnlineTime> al){
		if(al == null || al.size() <= 0){
			return;
		}
		for(DayOnlineTime dayOnlineTime : al){
			Long date = dayOnlineTime.getDate();
			String playerName = dayOnlineTime.getPlayerName();
			String sever = dayOnlineTime.getServer();
			Long onLineTime = dayOnlineTime.getThisDayOnLineTime();
			Long playerId = null;
			// With no name, or no player for that name on that server, the entry is skipped and no
			// stat is written.
			if(playerName != null){
				Player player = playerManager.getPlayerByPlayerName(playerName, sever);
				if(player != null){
					playerId = player.getId();
				}
			}
			if(playerId != null){
				DayStat dayStat = dayStatManager.getDayStat(playerId.toString(), new Date(date));
				if(dayStat != null){
					Long OldonLineTime = dayStat.getOnlineTime();
					// Daily time accumulates: with 1200 stored and 300 received, 1500 is saved; an
					// entry without a time keeps the stored one.
					if(onLineTime != null && OldonLineTime != null){
						onLineTime += OldonLineTime;
					}
					dayStat.setOnlineTime(onLineTime != null ? onLineTime : OldonLineTime);
					dayStatManager.updateDayStat(dayStat);
					continue;
				}
				// A first report for the day creates the row with zero consumption, zero logins
				// and the received time as is, even null.
				dayStat = new DayStat();
				dayStat.setConsumptionDigital((float)0);
				dayStat.setDate(new Date(date));
				dayStat.setLoginTimes((long)0);
				dayStat.setPlayerId(playerId);
				dayStat.setOnlineTime(onLineTime);
				dayStatManager.addDayStat(dayStat);
			}
		}
	}
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Thread getThread() {
		return thread;
	}

	public void setThread(Thread thread) {
		this.thread = thread;
	}

	public boolean isRunning() {
		return running;
	}

	public void setRunning(boolean running) {
		this.running = running;
	}

	public String getQueueFile() {
		return queueFile;
	}

	public void setQueueFile(String queueFile) {
		this.queueFile = queueFile;
	}

	public AdvancedFilePersistentQueue getQueue() {
		return queue;
	}

	public void setQueue(AdvancedFilePersistentQueue queue) {
		this.queue = queue;
	}
	public PlayerManagerImpl getPlayerManager() {
		return playerManager;
	}
	public void setPlayerManager(PlayerManagerImpl playerManager) {
		this.playerManager = playerManager;
	}
	public DayStatManagerImpl getDayStatManager() {
		return dayStatManager;
	}
	public void setDayStatManager(DayStatManagerImpl dayStatManager) {
		this.dayStatManager = dayStatManager;
	}
}
