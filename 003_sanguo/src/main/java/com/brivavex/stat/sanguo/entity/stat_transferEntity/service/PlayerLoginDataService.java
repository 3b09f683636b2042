/*
 * Drains a file-backed queue of JSON login events on its own worker thread and turns each event
 * into statistics updates. Producers call addJson, which pushes the raw text onto the queue. run
 * pops and decodes the entries one at a time and hands them to doService. doService looks the
 * player up by name and server, stamps the last login date, and adds one login to the player's
 * DayStat for that day and to the LevelStat for the reported level. The queue file path and the
 * three managers come in through setters and must be set before init; getInstance returns null
 * until init has run.
 */
package com.brivavex.stat.sanguo.entity.stat_transferEntity.service;

import com.brivavex.stat.sanguo.entity.DayStat;
import com.brivavex.stat.sanguo.entity.LevelStat;
import com.brivavex.stat.sanguo.entity.Player;
import com.brivavex.stat.sanguo.entity.stat_transferEntity.PlayerLoginData;
import com.brivavex.stat.sanguo.manager.Impl.DayStatManagerImpl;
import com.brivavex.stat.sanguo.manager.Impl.LevelStatManagerImpl;
import com.brivavex.stat.sanguo.manager.Impl.PlayerManagerImpl;
import com.brivavex.stat.sanguo.tools.JacksonManager;
import com.brivavex.tools.queue.AdvancedFilePersistentQueue;
import com.brivavex.tools.text.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PlayerLoginDataService implements Runnable{

	private static Log log = LogFactory.getLog(PlayerLoginDataService.class.getName());
	/**
	 * Set by init to the instance initialized most recently; null before any init.
	 */
	private static PlayerLoginDataService playerLoginDataService;
	private String name = "PlayerLoginDataService";
	
	private Thread thread;
	
	/**
	 * Volatile because stop writes it from the caller's thread while the worker reads it at the
	 * top of each pass.
	 */
	private volatile boolean running = false;
	
	protected String queueFile;
	
	protected AdvancedFilePersistentQueue queue;

	PlayerManagerImpl playerManager;
	
	DayStatManagerImpl dayStatManager;

	LevelStatManagerImpl levelStatManager;
	
	public static PlayerLoginDataService getInstance(){
		return playerLoginDataService;
	}
	/**
	 * Needs queueFile already set. The folder check runs before the queue is opened on that path,
	 * and the worker starts only after the queue exists, because run reads it straight away.
	 */
	public void init() {
		playerLoginDataService = this;
		FileUtils.chkFolder(queueFile);
		queue = new AdvancedFilePersistentQueue(new File(queueFile), 1000, 64*1024*1024L);
		start();
		System.out.println("["+this.getClass().getName()+"] [initialized]");
		log.info("["+this.getClass().getName()+"] [initialized]");
	}

	/**
	 * Each call starts another worker thread named after name, so calling it twice gives two
	 * workers popping from the same queue.
	 */
	public void start(){
		running = true;
		Thread t = new Thread(this, name);
		t.start();
		log.info("[start] ["+name+"]");
	}
	/**
	 * Only clears the flag. The worker finishes its current pass, which may include a 5-second
	 * sleep, before it leaves the loop.
	 */
	public void stop(){
		running = false;
		log.info("[stop] ["+name+"]");
	}
	/**
	 * Usable only after init has built the queue. The event is stored as raw text and decoded
	 * later on the worker thread, so malformed JSON is not detected here.
	 */
	public void addJson( String json){
		queue.push(json);
		log.info("[PlayerCreateDataServiceAdvancedFilePersistentQueue add]"+json);
	}
	
	public void run() {
			
		// Each pass takes one decoded record, so a failure loses no other. Entries that decode to
		// null are popped and dropped. An empty pass sleeps 5 seconds before polling again.
		while(running){
			try{
				ArrayList<PlayerLoginData> al = new ArrayList<PlayerLoginData>();
				while(!queue.isEmpty()){
					String json = (String)queue.pop();
					// A null pop ends the pass, and with nothing collected the worker then sleeps.
					if(json == null) break;
					PlayerLoginData playerLoginData = JacksonManager.getInstance().jsonDecodeEntity(json, PlayerLoginData.class);
					if(playerLoginData != null){
						al.add(playerLoginData);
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
				// Failures from pop, decoding and doService all land here. The 100 ms pause keeps
				// a repeating failure from spinning the loop at full speed, and the entry that
				// failed is already off the queue.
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
	 * Records whose player name is null, or unknown on that server, change nothing. A null date
	 * makes new Date(date) throw, which ends this call and reaches the catch in run.
	 */
	@SuppressWarnings("null")
	public void doService(ArrayList<PlayerLoginData> al){
		Player player;
		if(al == null || al.size() <= 0){
			return;
		}else {
			for(PlayerLoginData playerLoginData : al){
				String sever = playerLoginData.getServer();
				Long date = playerLoginData.getDate();
				String playerName = playerLoginData.getPlayerName();
				int level = playerLoginData.getLevel();
			
				Long playerId = null;
				
				if(playerName != null){
					player = playerManager.getPlayerByPlayerName(playerName,sever);
					if(player != null){
						playerId = player.getId();
						// The last login date is saved before the counters, so it persists even if
						// a later stat update throws.
						player.setLastLoginDate(new Date(date));
						playerManager.updatePlayer(player);
					}
				}
				
				if(playerId != null){
					// Looks up the row for this player id and day as getDayStat matches them. A
					// stored count of 3 becomes 4, and a missing count becomes 1.
					DayStat dayStat = dayStatManager.getDayStat(playerId.toString(),new Date(date));
					if(dayStat != null){
						Long loginTimes =  dayStat.getLoginTimes();
						if(loginTimes != null){
							loginTimes += 1;
						}else {
							loginTimes = 1l;
						}
						dayStat.setLoginTimes(loginTimes);
						dayStatManager.updateDayStat(dayStat);
					}else {
						// For the first login seen that day, the row starts with one login and
						// zero online time and consumption.
						dayStat = new DayStat();
						dayStat.setConsumptionDigital(0f);
						dayStat.setDate(new Date(date));
						dayStat.setLoginTimes(1l);
						dayStat.setPlayerId(playerId);
						dayStat.setOnlineTime(0l);
						dayStatManager.addDayStat(dayStat);
					}
					// Counts the same way per player and reported level, so a login at level 12
					// adds one to that player's level-12 row.
					LevelStat levelStat = levelStatManager.getLevelStat(playerId.toString(), level);
					if(levelStat != null){
						Long loginTimes = levelStat.getLoginTimes();
						if(loginTimes != null){
							loginTimes += 1;
						}else {
							loginTimes = 1l;
						}
						levelStat.setLoginTimes(loginTimes);
						levelStatManager.updateLevelStat(levelStat);
					}else {
						levelStat = new LevelStat();
						levelStat.setConsumptionDigital(0f);
						levelStat.setLevel(level);
						levelStat.setLoginTimes(1l);
						levelStat.setOnlineTime(0);
						levelStat.setPayDigital(0f);
						levelStat.setPlayerId(playerId);
						levelStatManager.addLevelStat(levelStat);						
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
	/**
	 * @return the dayStatManager
	 */
	public DayStatManagerImpl getDayStatManager() {
		return dayStatManager;
	}
	/**
	 * @param dayStatManager the dayStatManager to set
	 */
	public void setDayStatManager(DayStatManagerImpl dayStatManager) {
		this.dayStatManager = dayStatManager;
	}
	/**
	 * @return the levelStatManager
	 */
	public LevelStatManagerImpl getLevelStatManager() {
		return levelStatManager;
	}
	/**
	 * @param levelStatManager the levelStatManager to set
	 */
	public void setLevelStatManager(LevelStatManagerImpl levelStatManager) {
		this.levelStatManager = levelStatManager;
	}

	
}
