/*
 * Drains a file-backed queue of JSON online-time reports on its own worker thread and adds the
 * reported time to a player's daily statistics. addJson pushes raw text onto the queue, and run
 * pops and decodes one entry per pass. doService then resolves the player by name and server and
 * updates or creates the DayStat for the report's day. The queue file and both managers come from
 * setters and must be set before init; getInstance returns null until init has run.
 */
package com.brivavex.stat.sanguo.entity.stat_transferEntity.service;

import com.brivavex.stat.sanguo.entity.DayStat;
import com.brivavex.stat.sanguo.entity.Player;
import com.brivavex.stat.sanguo.entity.stat_transferEntity.PlayerOnlineTime;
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

public class PlayerOnlineTimeService implements Runnable{
	private static Log log = LogFactory.getLog(PlayerOnlineTimeService.class.getName());
	/**
	 * Assigned in init, so it is null before init runs.
	 */
	private static PlayerOnlineTimeService playerOnlineTimeService;
	private String name = "PlayerOnlineTimeService";
	
	private Thread thread;
	
	/**
	 * Volatile so that a stop called from another thread is seen by the worker's loop check.
	 */
	private volatile boolean running = false;
	
	protected String queueFile;
	
	protected AdvancedFilePersistentQueue queue;
	
	PlayerManagerImpl playerManager;
	
	DayStatManagerImpl dayStatManager;
	
	public static PlayerOnlineTimeService getInstance(){
		return playerOnlineTimeService;
	}
	
	
	/**
	 * Requires queueFile. The queue is opened before start, so the worker always finds it
	 * assigned.
	 */
	public void init() {
		playerOnlineTimeService = this;
		FileUtils.chkFolder(queueFile);
		queue = new AdvancedFilePersistentQueue(new File(queueFile), 1000, 64*1024*1024L);
		start();
		System.out.println("["+this.getClass().getName()+"] [initialized]");
		log.info("["+this.getClass().getName()+"] [initialized]");
	}

	public void start(){
		running = true;
		Thread t = new Thread(this, name);
		t.start();
		log.info("[start] ["+name+"]");
	}
	/**
	 * The worker finishes its current pass, which may include a 5-second sleep, before the loop
	 * ends.
	 */
	public void stop(){
		running = false;
		log.info("[stop] ["+name+"]");
	}
	/**
	 * Valid only after init. The text is decoded later on the worker thread.
	 */
	public void addJson( String json){
		queue.push(json);
		log.info("[PlayerOnlineTimeServiceAdvancedFilePersistentQueue add]"+json);
	}
	
	/**
	 * Each pass takes one record, so a failure loses no other. Entries that decode to null are
	 * dropped, and an empty queue makes the worker sleep 5 seconds.
	 */
	public void run() {
			
		while(running){
			try{
				ArrayList<PlayerOnlineTime> al = new ArrayList<PlayerOnlineTime>();
				while(!queue.isEmpty()){
					String json = (String)queue.pop();
					if(json == null) break;
					PlayerOnlineTime playerOnlineTime = JacksonManager.getInstance().jsonDecodeEntity(json, PlayerOnlineTime.class);
					if(playerOnlineTime != null){
						al.add(playerOnlineTime);
					}
					if(al.size() >= 1){
						break;
					}
				}
				if(al.size() >0){
					doService(al);
				}else{
					Thread.sleep(5000);
				}
			}catch(Exception e){
				// Catches failures from pop, decoding and doService alike. The short pause stops a
				// repeating failure from looping at full speed, and the failed entry is already
				// off the queue.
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
		log.info("[end] ["+name+"]");
	}
	
	/**
	 * A null list does nothing and an empty one loops zero times. Only DayStat rows are written;
	 * the player row is read but not saved. Null names and unknown players are skipped.
	 */
	@SuppressWarnings("null")
	public void doService(ArrayList<PlayerOnlineTime> al){
		Player player;
		if(al != null){
			for(PlayerOnlineTime playerOnlineTime : al){
				Long date = playerOnlineTime.getDate();
				String playerName = playerOnlineTime.getPlayerName();
				String sever = playerOnlineTime.getServer();
				Long onLineTime = playerOnlineTime.getOnLineTime();
				
				Long playerId = null;
				
				if(playerName != null){
					player = playerManager.getPlayerByPlayerName(playerName, sever);
					if(player != null){
						playerId = player.getId();
					}
				}
				
				if(playerId != null){
					// A null date makes new Date(date) throw, which ends this call and reaches the
					// catch in run.
					DayStat dayStat = dayStatManager.getDayStat(playerId.toString(),new Date(date));
					if(dayStat != null){
						// Time accumulates: a stored 600 plus a reported 120 gives 720; an event
						// without a time keeps the stored one.
						Long OldonLineTime =  dayStat.getOnlineTime();   
						if(onLineTime != null && OldonLineTime != null){
							onLineTime += OldonLineTime;
						}
						dayStat.setOnlineTime(onLineTime != null ? onLineTime : OldonLineTime);
						dayStatManager.updateDayStat(dayStat);
					}else {
						// The new row counts zero logins, unlike the login service's starting
						// count of 1. It stores the reported time as it is, including null when
						// none was sent.
						dayStat = new DayStat();
						dayStat.setConsumptionDigital(0f);
						dayStat.setDate(new Date(date));
						dayStat.setLoginTimes(0l);
						dayStat.setPlayerId(playerId);
						dayStat.setOnlineTime(onLineTime);
						dayStatManager.addDayStat(dayStat);
					}
				}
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
