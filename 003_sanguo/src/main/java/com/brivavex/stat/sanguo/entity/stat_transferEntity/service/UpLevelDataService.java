/*
 * Drains a file-backed queue of JSON level-up events on a worker thread and adds each event's time
 * on the finished level to that level's statistics. addJson pushes raw text, and run pops and
 * decodes one entry per pass. doService finds the player by name and server and updates or creates
 * the matching LevelStat row. queueFile and both managers must be set through setters before init,
 * and getInstance returns null until init runs.
 */
package com.brivavex.stat.sanguo.entity.stat_transferEntity.service;

import com.brivavex.stat.sanguo.entity.LevelStat;
import com.brivavex.stat.sanguo.entity.Player;
import com.brivavex.stat.sanguo.entity.stat_transferEntity.UpLevelData;
import com.brivavex.stat.sanguo.manager.Impl.LevelStatManagerImpl;
import com.brivavex.stat.sanguo.manager.Impl.PlayerManagerImpl;
import com.brivavex.stat.sanguo.tools.JacksonManager;
import com.brivavex.tools.queue.AdvancedFilePersistentQueue;
import com.brivavex.tools.text.FileUtils;

import java.io.File;
import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class UpLevelDataService implements Runnable{

	private static Log log = LogFactory.getLog(UpLevelDataService.class.getName());
	/**
	 * Assigned in init, so it is null before init runs.
	 */
	private static UpLevelDataService upLevelDataService;
	private String name = "UpLevelDataService";
	
	private Thread thread;
	
	/**
	 * Volatile so that a stop called from another thread is seen by the worker's loop check.
	 */
	private volatile boolean running = false;
	
	protected String queueFile;
	
	protected AdvancedFilePersistentQueue queue;
	
	PlayerManagerImpl playerManager;
	
	LevelStatManagerImpl levelStatManager;

	public static UpLevelDataService getInstance(){
		return upLevelDataService;
	}
	/**
	 * Requires queueFile. The folder check and queue creation come before start, because the
	 * worker reads the queue as soon as it runs.
	 */
	public void init() {
		upLevelDataService = this;
		FileUtils.chkFolder(queueFile);
		queue = new AdvancedFilePersistentQueue(new File(queueFile), 1000, 64*1024*1024L);
		start();
		System.out.println("["+this.getClass().getName()+"] [initialized]");
		log.info("["+this.getClass().getName()+"] [initialized]");
	}

	/**
	 * Each call starts another worker thread on the same queue.
	 */
	public void start(){
		running = true;
		Thread t = new Thread(this, name);
		t.start();
		log.info("[start] ["+name+"]");
	}
	/**
	 * Only clears the flag. The worker ends after its current pass, which may include a 5-second
	 * sleep.
	 */
	public void stop(){
		running = false;
		log.info("[stop] ["+name+"]");
	}
	/**
	 * Usable only after init. Malformed JSON is noticed only later, when the worker decodes it.
	 */
	public void addJson( String json){
		queue.push(json);
		log.info("[UpLevelDataServiceAdvancedFilePersistentQueue add]"+json);
	}

	/**
	 * Each pass takes one record, so a failure loses no other. Entries that decode to null are
	 * dropped, and an empty queue makes the worker sleep 5 seconds.
	 */
	public void run() {
			
		while(running){
			try{
				ArrayList<UpLevelData> al = new ArrayList<UpLevelData>();
				while(!queue.isEmpty()){
					String json = (String)queue.pop();
					if(json == null) break;
					UpLevelData upLevelData = JacksonManager.getInstance().jsonDecodeEntity(json, UpLevelData.class);
					if(upLevelData != null){
						al.add(upLevelData);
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
				// Failures from pop, decoding and doService all end up here. The 100 ms pause
				// keeps a repeating failure from spinning the loop, and the failing entry has
				// already been popped.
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
	 * Null names and players not found on that server are skipped. A null currentLevel throws when
	 * unboxed for currentLevel-1, which ends this call and reaches the catch in run.
	 */
	public void doService(ArrayList<UpLevelData> al){
		
		Player player ;
		
		if(al ==null || al.size() <= 0){
			return;
		}else{
			for(UpLevelData upLevelData : al){
				Integer currentLevel = upLevelData.getCurrentLevel(); 
				upLevelData.getDate(); 
				String playerName = upLevelData.getPlayerName();
				String sever = upLevelData.getServer();
				Integer thisLevelOnlineTime = upLevelData.getThisLevelOnlineTime();
				
				Long playerId = null;
				
				if(playerName != null){
					player = playerManager.getPlayerByPlayerName(playerName,sever);
					if(player != null){
						playerId = player.getId();
					}
				}
				
				if(playerId != null){
					// the online time belongs to the level the player just left
					LevelStat levelStat = levelStatManager.getLevelStat(playerId.toString(), currentLevel-1);
					if(levelStat != null){
						Integer oldOnlineTime = levelStat.getOnlineTime();
						// A stored 300 and a reported 60 give 360. A null report keeps the stored
						// value, and a null stored value leaves only the report.
						if(oldOnlineTime != null && thisLevelOnlineTime != null){
							thisLevelOnlineTime += oldOnlineTime;
						}
						levelStat.setOnlineTime(thisLevelOnlineTime != null ? thisLevelOnlineTime : oldOnlineTime);
						levelStatManager.updateLevelStat(levelStat);
					}else {
						// A new row for the finished level starts at one login, zero consumption
						// and pay, and the reported time, which may be null.
						levelStat = new LevelStat();
						levelStat.setConsumptionDigital(0f);
						levelStat.setLevel(currentLevel-1);
						levelStat.setLoginTimes(1l);
						levelStat.setOnlineTime(thisLevelOnlineTime);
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
	public LevelStatManagerImpl getLevelStatManager() {
		return levelStatManager;
	}
	public void setLevelStatManager(LevelStatManagerImpl levelStatManager) {
		this.levelStatManager = levelStatManager;
	}
}
