/*
 * Accepts player-creation events as JSON through addJson, keeps them in a file-backed persistent
 * queue and turns each into a new Player on a worker thread. init must follow the queueFile and
 * playerManager setters: it publishes the static instance, opens the queue and only then starts
 * the thread. doService copies each event onto a Player with level "1", game "sanguo" and the
 * event time as registration date, then calls addPlayer.
 */
package com.brivavex.stat.sanguo.entity.stat_transferEntity.service;

import com.brivavex.stat.sanguo.entity.Player;
import com.brivavex.stat.sanguo.entity.stat_transferEntity.PlayerCreateData;
import com.brivavex.stat.sanguo.manager.Impl.PlayerManagerImpl;
import com.brivavex.stat.sanguo.tools.JacksonManager;
import com.brivavex.tools.queue.AdvancedFilePersistentQueue;
import com.brivavex.tools.text.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PlayerCreateDataService implements Runnable{
	private static Log log = LogFactory.getLog(PlayerCreateDataService.class.getName());

	/**
	 * Null until init; a later init replaces it.
	 */
	private static PlayerCreateDataService playerCreateDataService;

	private String name = "PlayerCreateDataService";
	private Thread thread;

	/**
	 * Volatile, so stop() called on another thread ends the loop at the next check.
	 */
	private volatile boolean running = false;

	protected String queueFile;

	protected AdvancedFilePersistentQueue queue;

	/**
	 * Injected by setter and called without a null check, so it must be set before events arrive.
	 */
	PlayerManagerImpl playerManager;

	public static PlayerCreateDataService getInstance() {
		return playerCreateDataService;
	}

	public void init() {
		playerCreateDataService = this;
		FileUtils.chkFolder(queueFile);
		// Assigned before start() so the new thread's first isEmpty call has a queue.
		queue = new AdvancedFilePersistentQueue(new File(queueFile), 1000, 64L * 1024 * 1024);
		start();

		System.out.println("[" + this.getClass().getName() + "] [initialized]");
		log.info("[" + this.getClass().getName() + "] [initialized]");
	}
	/**
	 * Every call starts one more thread popping the same queue.
	 */
	public void start(){
		running = true;
		Thread t = new Thread(this, name);
		t.start();
		log.info("[start] [" + name + "]");
	}

	public void stop(){
		running = false;
		log.info("[stop] [" + name + "]");
	}
	/**
	 * 入队
	 * @param json
	 */
	public void addJson(String json){
		// The worker picks the entry up later on its own thread; the whole JSON goes to the info
		// log.
		queue.push(json);
		log.info("[PlayerCreateDataServiceAdvancedFilePersistentQueue add]"+json);
	}

	public void run() {
		// Each pass collects one decoded entry, so a failure loses no other. An empty pass sleeps
		// 5 s before polling again.
		while (running) {
			try {
				ArrayList<PlayerCreateData> al = new ArrayList<PlayerCreateData>();
				while(!(queue.isEmpty())){
					String json = (String)queue.pop();
					if(json == null){
						break;
					}
					PlayerCreateData playerCreateData = JacksonManager.getInstance().jsonDecodeEntity(json,PlayerCreateData.class);
					// A null decode is discarded and popping continues in the same pass, since
					// nothing has been collected yet.
					if(playerCreateData != null){
						al.add(playerCreateData);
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
				// Reached by any exception in the pass; the popped event is already off the queue
				// and is not retried, and the 100 ms sleep throttles repeated failures.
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
	public void doService(ArrayList<PlayerCreateData> al){
		if(al == null || al.size() <= 0){
			return;
		}
		for(PlayerCreateData playerCreateData : al){
			String channel =playerCreateData.getChannel();
			Long date = playerCreateData.getDate();
			String district =playerCreateData.getDistrict();
			String model =playerCreateData.getModel();
			String playerName = playerCreateData.getPlayerName();
			String sever = playerCreateData.getServer();
			String sex = playerCreateData.getSex();
			String nation = playerCreateData.getNation();
			String userName = playerCreateData.getUserName();
			Player player = new Player();
			player.setChannel(channel);
			// Every new player starts at level "1", stored as a string.
			player.setCurrentLevel("1");
			player.setDistrict(district);
			player.setGame("sanguo");
			player.setModel(model);
			player.setPlayerName(playerName);
			// date is epoch milliseconds; a null date throws when unboxed, so that event is lost
			// after run logs it.
			player.setRegistrationDate(new Date(date));
			player.setSever(sever);
			player.setUserName(userName);
			player.setSex(sex);
			player.setNation(nation);
			// No lookup precedes this, so a replayed event reaches addPlayer a second time.
			playerManager.addPlayer(player);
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

}
