/*
 * Collects statistics messages as JSON strings in per-action in-memory queues and sends them on a
 * background thread as HTTP POST form requests to reqUrl. The send methods serialize an entity
 * with JacksonManager and pass it to addRequestMessage with its ClientAction code. run() wakes
 * every second, drains each queue in turn and posts each message with the parameters "j" and
 * "action". Call setOpenning and setReqUrl before initialize(). initialize() creates the queue
 * map, registers the shared instance and starts the sender thread only when openning is true.
 * Access to the queue map goes through this object's lock.
 */
package com.brivavex.stat.sanguo.client;

import com.brivavex.stat.sanguo.entity.stat_transferEntity.DayOnlineTime;
import com.brivavex.stat.sanguo.entity.stat_transferEntity.OnlinePlayerNum;
import com.brivavex.stat.sanguo.entity.stat_transferEntity.PlayerCreateData;
import com.brivavex.stat.sanguo.entity.stat_transferEntity.PlayerLoginData;
import com.brivavex.stat.sanguo.entity.stat_transferEntity.PlayerOnlineTime;
import com.brivavex.stat.sanguo.entity.stat_transferEntity.UpLevelData;
import com.brivavex.stat.sanguo.newuserstat.UserStep;
import com.brivavex.stat.sanguo.tools.HttpURLUtils;
import com.brivavex.stat.sanguo.tools.JacksonManager;
import com.brivavex.stat.sanguo.userstat.User;
import com.brivavex.stat.sanguo.userstat.UserAction;
import com.brivavex.tools.queue.DefaultQueue;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class StatClientService implements Runnable{

	public static Logger logger = Logger.getLogger(StatClientService.class);
	
	/**
	 * When false, initialize() starts no sender thread and addRequestMessage drops every message
	 * without queueing it.
	 */
	private boolean openning;
	
	

	/**
	 * Volatile so the sender thread sees stop() clearing it. start() checks it so that a second
	 * call while running creates no new thread.
	 */
	private volatile boolean running;
	private Thread thread;

	private String reqUrl;
	
	/**
	 * Maps each ClientAction code to its queue. addRequestMessage creates entries on first use,
	 * and run() reads them under this object's lock.
	 */
	protected HashMap<Integer,DefaultQueue> queueMap;
	
	/**
	 * Set by initialize(); getInstance() returns null before that.
	 */
	protected static StatClientService self;
	
	public static StatClientService getInstance(){
		return self;
	}
	
	public void initialize() throws Exception {

		long now = System.currentTimeMillis();
		queueMap = new HashMap<Integer,DefaultQueue>();
		
		self = this;
		
		if(openning)
			start();
		
		System.out.println(this.getClass().getName()+"============================ initialize successfully ["+(System.currentTimeMillis()-now)+"]");
	}

	
	public void setOpenning(boolean openning) {
		this.openning = openning;
	}

	public HashMap<Integer, DefaultQueue> getQueueMap() {
		return queueMap;
	}

	public void setQueueMap(HashMap<Integer, DefaultQueue> queueMap) {
		this.queueMap = queueMap;
	}

	public void start(){
		if(!running){
			running = true;
			thread = new Thread(this, "UserStepStatClientService-Thread");
			thread.start();
		}
	}
	
	/**
	 * Clearing the flag ends the loop after the current pass. interrupt() cuts short any sleep,
	 * and the outer catch in run() handles the resulting InterruptedException by sleeping five
	 * seconds before the loop test sees running false.
	 */
	public void stop(){
		running = false;
		thread.interrupt();
	}

	/**
	 * Synchronized so that queue creation and the map update do not race with other producers or
	 * with run() copying the key set. A push that throws is logged, and that message is lost.
	 */
	public synchronized void addRequestMessage(Integer action,String json){
		try{
			if(openning){
				DefaultQueue queue = queueMap.get(action);
				if(queue == null){
					// The first message for a code creates its queue, passing the size argument
					// 10000000.
					queue = new DefaultQueue(10000000);
					queueMap.put(action, queue);
				}
				logger.info("[queue push] [成功] [success] ["+json+"]");
				queue.push(json);
			}
		}catch(Exception ex){
			logger.error("[queue push] [异常]",ex);
		}
	}
	
	@Override
	public void run() {
		
	// 将各队列中的日志消息逐条发送到统计服务器
		while (running) {
			try {
				// Each pass over the queues begins with a one-second pause.
				Thread.sleep(1000);
				Integer[] keys;
				// The keys are copied under the lock so the loop never iterates the HashMap while
				// addRequestMessage may be adding a new code to it.
				synchronized (this) { keys = queueMap.keySet().toArray(new Integer[0]); }
				for(int i = 0 ;i < keys.length;i++){
					DefaultQueue queue;
					synchronized (this) { queue = queueMap.get(keys[i]); }
					if (!queue.isEmpty()) {
						while (!queue.isEmpty()) {
							// peek leaves the message at the head until its send attempt ends, so
							// the messages of one code go out in queue order, one at a time.
							String json = (String) queue.peek();
							try {
								Map<String,String> map = new HashMap<String,String>();
								map.put("j", json);
								map.put("action", keys[i].toString());
								try{
									// A failed post is only logged here, and the message is popped
									// afterwards anyway, so each message gets a single send
									// attempt.
									HttpURLUtils.doPost(reqUrl, map);
									logger.error("[发送增加日志消息] [成功]");
								}catch(Exception ex){
									logger.error("[发送增加日志消息时发生异常]", ex);
								}
								queue.pop();
							} catch (Exception e) {
								// Reached only if building the map or pop throws. The message is
								// not popped, so the inner loop retries it after a five-second
								// pause.
								logger.error("[发送增加日志消息时发生异常] ["+json+"] ["+queue.size()+"]", e);
								Thread.sleep(5000);
							}
						}
					} else {
						// An empty queue costs one more second. A pass over n idle queues
						// therefore takes about 1 + n seconds; for example, three idle codes give
						// a four-second cycle.
						Thread.sleep(1000);
					}
				}
				
			} catch (Exception e) {
				// Any other failure, including an interrupt from stop(), pauses five seconds
				// before the loop checks running again.
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e1) {
					logger.error("[发送增加日志消息时发生异常]", e1);
				}
				logger.error("[发送增加日志消息时发生异常]", e);
			}
		}
	}

	/**
	 * Each send method serializes its entity and queues it under the matching ClientAction code.
	 * sendHourStatLog is overloaded for three entity types, each with its own code.
	 */
	public void sendUserLog(int game, User user) {
		String json = JacksonManager.getInstance().toJsonString(user);
		addRequestMessage(ClientAction.用户转化率统计, json);
	}

	
	public void sendUserStepLog(int game, UserStep user) {
		
		// UserStep records with a null or empty version are dropped without being queued.
		if(user.getVersion() == null || "".equals(user.getVersion()) ){
			return;
		}
		
		String json = JacksonManager.getInstance().toJsonString(user);
		addRequestMessage(ClientAction.NEW用户转化统计, json);
	}

	
	public void sendUserActionLog(int game, UserAction userAction) {
		String json = JacksonManager.getInstance().toJsonString(userAction);
		addRequestMessage(ClientAction.用户转化动作统计, json);
	}
	
	public void sendPlayerDayOnLinTime(int game,DayOnlineTime dayOnlineTime){
		String json = JacksonManager.getInstance().toJsonString(dayOnlineTime);
		addRequestMessage(ClientAction.STAT_PLAYER_DAY_ONLINE_TIME_REPORT, json);
	}
	
	
	public void sendPlayerCreateData(int game,PlayerCreateData playerCreateData){
		String json = JacksonManager.getInstance().toJsonString(playerCreateData);
		addRequestMessage(ClientAction.STAT_PLAYER_CREATE_REPORT, json);
	}
	
	
	public void sendPlayerLoginData(int game,PlayerLoginData playerLoginData){
		String json = JacksonManager.getInstance().toJsonString(playerLoginData);
		addRequestMessage(ClientAction.STAT_PLAYER_LOGIN_REPORT, json);
	}
	
	/**
	 * 每小时在线人数和等级分布的数据上报
	 * @param game
	 * @param onlinePlayerNum
	 */
	public void sendHourStatLog(int game,OnlinePlayerNum onlinePlayerNum) {
		String json = JacksonManager.getInstance().toJsonString(onlinePlayerNum);
		addRequestMessage(ClientAction.STAT_ONLINE_PLAYER_NUM_REPORT, json);
	}
	
	
	/**
	 * 每隔一小时，玩家在线时长统计
	 * @param game
	 * @param playerOnlineTime
	 */
	public void sendHourStatLog(int game,PlayerOnlineTime playerOnlineTime){
		String json = JacksonManager.getInstance().toJsonString(playerOnlineTime);
		addRequestMessage(ClientAction.STAT_PLAYER_ONLINE_TIME_REPORT, json);
	}
	
	/**
	 * 玩家升级情况实时上报
	 * @param game
	 * @param upLevelData
	 */
	public void sendHourStatLog(int game,UpLevelData upLevelData){
		String json = JacksonManager.getInstance().toJsonString(upLevelData);
		addRequestMessage(ClientAction.STAT_PLAYER_UP_LEVEL_REPORT, json);
	}
	
	public String getReqUrl() {
		return reqUrl;
	}

	public void setReqUrl(String reqUrl) {
		this.reqUrl = reqUrl;
	}
}
