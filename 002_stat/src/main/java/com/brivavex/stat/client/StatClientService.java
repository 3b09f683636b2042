/*
 * Queues statistics log requests per game name and sends them from one background thread to the
 * StatConnector registered under the same name. Each send method wraps a flow record in its
 * request message with a sequence number from StatMessageFactory and hands it to
 * addRequestMessage, which queues only while openning is true. The worker loop in run takes a
 * snapshot of the game keys, drains each queue in turn and retries a message whose send throws.
 * Callers must set the connector map and openning before initialize, which publishes the instance
 * through getInstance and starts the thread.
 */
package com.brivavex.stat.client;

import com.brivavex.stat.message.ARTICLE_BORN_LOG_REQ;
import com.brivavex.stat.message.ARTICLE_CIRCULATE_LOG_REQ;
import com.brivavex.stat.message.ARTICLE_FLOW_LOG_REQ;
import com.brivavex.stat.message.ARTICLE_RECYCLE_LOG_REQ;
import com.brivavex.stat.message.AUCTION_CREATE_LOG_REQ;
import com.brivavex.stat.message.AUCTION_FINISH_LOG_REQ;
import com.brivavex.stat.message.AUCTION_UPDATE_LOG_REQ;
import com.brivavex.stat.message.DOWNLOAD_LOG_REQ;
import com.brivavex.stat.message.EXPENSE_LOG_REQ;
import com.brivavex.stat.message.JAR_UPDATE_LOG_REQ;
import com.brivavex.stat.message.ONLINE_PLAYER_LOG_REQ;
import com.brivavex.stat.message.PASSPORT_REGISTER_LOG_REQ;
import com.brivavex.stat.message.PLAYER_ACTION_LOG_REQ;
import com.brivavex.stat.message.PLAYER_ADD_EXP_LOG_REQ;
import com.brivavex.stat.message.PLAYER_CANCEL_EXCHANGE_LOG_REQ;
import com.brivavex.stat.message.PLAYER_CREATE_EXCHANGE_LOG_REQ;
import com.brivavex.stat.message.PLAYER_CREATE_LOG_REQ;
import com.brivavex.stat.message.PLAYER_ENTER_GAME_LOG_REQ;
import com.brivavex.stat.message.PLAYER_EXPENSE_LOG_REQ;
import com.brivavex.stat.message.PLAYER_FINISH_EXCHANGE_LOG_REQ;
import com.brivavex.stat.message.PLAYER_LEAVE_GAME_LOG_REQ;
import com.brivavex.stat.message.PLAYER_LEVELUP_LOG_REQ;
import com.brivavex.stat.message.PLAYER_LOGIN_LOG_REQ;
import com.brivavex.stat.message.PLAYER_LOGOUT_LOG_REQ;
import com.brivavex.stat.message.PLAYER_MAKE_DEAL_LOG_REQ;
import com.brivavex.stat.message.PLAYER_SAVING_LOG_REQ;
import com.brivavex.stat.message.PLAYER_STUDY_SKILL_LOG_REQ;
import com.brivavex.stat.message.PLAYER_UPDATE_LOG_REQ;
import com.brivavex.stat.message.PLAYER_USE_ARTICLE_LOG_REQ;
import com.brivavex.stat.message.SAVING_YUANBAO_LOG_REQ;
import com.brivavex.stat.message.StatMessageFactory;
import com.brivavex.stat.message.VISIT_LOG_REQ;
import com.brivavex.stat.model.ArticleBornFlow;
import com.brivavex.stat.model.ArticleCirculateFlow;
import com.brivavex.stat.model.ArticleRecycleFlow;
import com.brivavex.stat.model.ArticleStatFlow;
import com.brivavex.stat.model.AuctionCreateFlow;
import com.brivavex.stat.model.AuctionFinishFlow;
import com.brivavex.stat.model.AuctionUpdateFlow;
import com.brivavex.stat.model.DownloadFlow;
import com.brivavex.stat.model.ExpenseFlow;
import com.brivavex.stat.model.JarUpdateFlow;
import com.brivavex.stat.model.OnlinePlayerFlow;
import com.brivavex.stat.model.PassportRegisterFlow;
import com.brivavex.stat.model.PlayerActionFlow;
import com.brivavex.stat.model.PlayerAddExpFlow;
import com.brivavex.stat.model.PlayerCancelExchangeFlow;
import com.brivavex.stat.model.PlayerCreateExchangeFlow;
import com.brivavex.stat.model.PlayerCreateFlow;
import com.brivavex.stat.model.PlayerEnterGameFlow;
import com.brivavex.stat.model.PlayerExpenseFlow;
import com.brivavex.stat.model.PlayerFinishExchangeFlow;
import com.brivavex.stat.model.PlayerLeaveGameFlow;
import com.brivavex.stat.model.PlayerLevelUpFlow;
import com.brivavex.stat.model.PlayerLoginFlow;
import com.brivavex.stat.model.PlayerLogoutFlow;
import com.brivavex.stat.model.PlayerMakeDealFlow;
import com.brivavex.stat.model.PlayerSavingFlow;
import com.brivavex.stat.model.PlayerStudySkillFlow;
import com.brivavex.stat.model.PlayerUpdateFlow;
import com.brivavex.stat.model.PlayerUseArticleFlow;
import com.brivavex.stat.model.SavingYuanbaoFlow;
import com.brivavex.stat.model.VisitFlow;
import com.brivavex.stat.transport.StatConnector;
import com.brivavex.tools.queue.DefaultQueue;
import com.brivavex.tools.transport.RequestMessage;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * 日志统计客户端服务
 * 
 */
public class StatClientService implements Runnable{
	
	public static Logger logger = Logger.getLogger(StatClientService.class);

	/**
	 * Keyed by the same game names as queueMap; run looks each key up here and initialize reads
	 * its size, so it must be set before initialize.
	 */
	private Map<String,StatConnector> statConnectorMap;
	
	/**
	 * When false, addRequestMessage drops every request; initialize reads it only once, so setting
	 * it true afterwards queues requests without a worker unless start is called.
	 */
	private boolean openning;

	/**
	 * Volatile because stop writes it from a caller's thread while the worker loop in run reads
	 * it.
	 */
	private volatile boolean running;

	/**
	 * The worker created by start; stop interrupts it to cut its sleeps short.
	 */
	private Thread thread;

	/**
	 * One queue per game name, created lazily in addRequestMessage; the map itself is only read or
	 * changed while holding this object's lock.
	 */
	protected HashMap<String,DefaultQueue> queueMap;

	/**
	 * Set by initialize, so getInstance returns null until initialize has run.
	 */
	protected static StatClientService self;

	public static StatClientService getInstance() {
		return self;
	}
	
	public void initialize() throws Exception {
		long now = System.currentTimeMillis();
		// A fresh map here discards any map passed to setQueueMap earlier, together with anything
		// queued in it.
		queueMap = new HashMap<String,DefaultQueue>();
		self = this;
		if (openning) {
			start();
		}
		System.out.println(this.getClass().getName() + " initialize successfully ["
				+ (System.currentTimeMillis() - now) + "]");
		// statConnectorMap.size() throws NullPointerException if setStatConnectorMap was not
		// called first.
		logger.info(this.getClass().getName() + " initialize successfully [statConnectorMap:"+statConnectorMap.size()+"] [" + (System.currentTimeMillis() - now) + "]");
	}
	
	public void setOpenning(boolean openning) {
		this.openning = openning;
	}
	
	public HashMap<String, DefaultQueue> getQueueMap() {
		return queueMap;
	}

	public void setQueueMap(HashMap<String, DefaultQueue> queueMap) {
		this.queueMap = queueMap;
	}

	public void start() {
		// The running check keeps repeated start calls from creating a second worker while one is
		// marked running.
		if(!running){
			running = true;
			thread = new Thread(this);
			thread.start();
		}
	}

	public void stop() {
		// Clearing running ends the loop at its next check; the interrupt wakes a sleep in run,
		// whose InterruptedException reaches the outer handler so the loop can see running is
		// false.
		running = false;
		if(thread != null) thread.interrupt();
	}

	/**
	 * Synchronized so lazy queue creation cannot race with the key snapshots taken in run; a
	 * request for a game with no connector is still queued here and discarded later by run.
	 */
	public synchronized void addRequestMessage(String game,RequestMessage req) {
		if (openning) {
			DefaultQueue queue = queueMap.get(game);
			// The first request for a game creates its queue, so queueMap gains one key per
			// distinct game name ever sent and never loses one.
			if(queue == null){
				queue = new DefaultQueue(10000000);
				queueMap.put(game, queue);
			}
			queue.push(req);
		}
	}

	public Map<String, StatConnector> getStatConnectorMap() {
		return statConnectorMap;
	}

	public void setStatConnectorMap(Map<String, StatConnector> statConnectorMap) {
		this.statConnectorMap = statConnectorMap;
	}

	@Override
	public void run() {
		while (running) {
			try {
				String keys[];
				// Keys are copied under the lock so games added during this pass do not disturb
				// the iteration; they are picked up on the next pass.
				synchronized (this) { keys = queueMap.keySet().toArray(new String[0]); }
				// With no games at all, sleep one second instead of spinning.
				if (keys.length == 0) Thread.sleep(1000);
				for (int i = 0; i < keys.length; i++) {
					DefaultQueue queue;
					synchronized (this) { queue = queueMap.get(keys[i]); }
					// Each non-empty queue is drained completely before the next game is visited,
					// so one busy or failing game holds up the others.
					if (!queue.isEmpty()) {
						while (!queue.isEmpty()) {
							// peek leaves the message at the head; it is removed only after a send
							// completes or is given up, so a failed send can be retried.
							RequestMessage req = (RequestMessage) queue.peek();
							try {
								StatConnector con = statConnectorMap.get(keys[i]);
								if(con != null){
									con.sendMessage(req);
									logger.info("[sendReq] [SUCC] [" + req.getTypeDescription() + "] ["+ queue.size() + "]");
								}else{
									logger.info("[sendReq] [FAIL:无法找到适配的StatConnector("+keys[i]+")] [" + req.getTypeDescription() + "] ["+ queue.size() + "]");
									logger.warn("[statConnectorMap size] ["+statConnectorMap.size()+"]");
									String[] conKeys = statConnectorMap.keySet().toArray(new String[0]);
									for(String conKey : conKeys){
										logger.warn("[conKeys] ["+conKey+"]");
									}
								}
								// Reached after a send completes or no connector is found, but
								// never after an exception.
								queue.pop();
							} catch (Exception e) {
								e.printStackTrace();
								logger.info("[sendReq] [FAILED] [" + req.getTypeDescription() + "] ["+ queue.size() + "]",e);
								// The message stays at the head, so after five seconds the inner
								// loop sends the same message again; a connector that keeps
								// throwing stalls this game and every game after it.
								Thread.sleep(5000);
							}
						}
					} else {
						// Each empty queue costs a one-second sleep, so with three games of which
						// two are idle, one pass takes at least two seconds.
						Thread.sleep(1000);
					}
				}
			} catch (Exception e) {
				// Anything that escapes, including an interrupted sleep, is logged here and the
				// loop checks running again.
				e.printStackTrace();
				logger.error("增加日志消息时发生异常",e);
			}
		}
	}
	
	public void sendVisitFlow(String game,VisitFlow flow) {
		// Every send method follows this pattern: wrap the flow with the next sequence number,
		// queue it under the game, then log it; the log line is written even when openning is
		// false and nothing was queued.
		VISIT_LOG_REQ req = new VISIT_LOG_REQ(StatMessageFactory.nextSequnceNum(), flow);
		addRequestMessage(game,req);
		logger.info("[增加访问日志] " + flow.toLogString());
	}

	public void sendDownloadFlow(String game,DownloadFlow flow) {
		DOWNLOAD_LOG_REQ req = new DOWNLOAD_LOG_REQ(StatMessageFactory.nextSequnceNum(), flow);
		addRequestMessage(game,req);
		logger.info("[增加下载日志] " + flow.toLogString());
	}

	public void sendPassportRegisterFlow(String game,PassportRegisterFlow flow) {
		PASSPORT_REGISTER_LOG_REQ req = new PASSPORT_REGISTER_LOG_REQ(StatMessageFactory.nextSequnceNum(), flow);
		addRequestMessage(game,req);
		logger.info("[增加注册日志] " + flow.toLogString());
	}

	public void sendPlayerCreateFlow(String game,PlayerCreateFlow flow) {
		PLAYER_CREATE_LOG_REQ req = new PLAYER_CREATE_LOG_REQ(StatMessageFactory.nextSequnceNum(), flow);
		addRequestMessage(game,req);
		logger.info("[增加角色创建日志] " + flow.toLogString());
	}

	public void sendPlayerUpdateFlow(String game,PlayerUpdateFlow flow) {
		PLAYER_UPDATE_LOG_REQ req = new PLAYER_UPDATE_LOG_REQ(StatMessageFactory.nextSequnceNum(), flow);
		addRequestMessage(game,req);
		logger.info("[增加角色修改日志] " + flow.toLogString());
	}
	
	public void sendPlayerLoginFlow(String game,PlayerLoginFlow flow) {
		PLAYER_LOGIN_LOG_REQ req = new PLAYER_LOGIN_LOG_REQ(StatMessageFactory.nextSequnceNum(), flow);
		addRequestMessage(game,req);
		logger.info("[增加玩家登陆日志] " + flow.toLogString());
	}

	public void sendPlayerActionFlow(String game,PlayerActionFlow flow) {
		PLAYER_ACTION_LOG_REQ req = new PLAYER_ACTION_LOG_REQ(StatMessageFactory.nextSequnceNum(), flow);
		addRequestMessage(game,req);
		logger.info("[增加玩家行为日志] " + flow.toLogString());
	}
	
	/**
	 * 发送玩家行为日志
	 */
	public void sendPlayerAction(String game,String username,String playername,String servername,
			String map,String career,String polcamp,int nowlevel,
			String channelname,String channelkey,String channelitemname,String channelitemkey,
			String actiontype,String actionname,Date time,long amount) {
		// Each null string becomes an empty string so the flow carries no null text fields; level
		// and amount are copied as given.
		PlayerActionFlow flow = new PlayerActionFlow();
		flow.setUsername(username==null? "":username);
		flow.setPlayername(playername == null?"":playername);
		flow.setServer(servername == null?"":servername);
		flow.setMap(map == null?"":map);
		flow.setCareer(career == null?"":career);
		flow.setPolcamp(polcamp==null? "":polcamp);
		flow.setNowlevel(nowlevel);
		// The channel and channel item keys go to setChannel and setChannelitem, while the display
		// names go to the matching name setters.
		flow.setChannel(channelkey == null?"":channelkey);
		flow.setChannelname(channelname==null? "":channelname);
		flow.setChannelitem(channelitemkey==null? "":channelitemkey);
		flow.setChannelitemname(channelitemname==null? "":channelitemname);
		flow.setActiontype(actiontype==null? "":actiontype);
		flow.setActionname(actionname==null? "":actionname);
		flow.setAmount(amount);
		// time must not be null; it is stored as epoch milliseconds.
		flow.setTime(time.getTime());
		// Delegates to sendPlayerActionFlow, which queues and logs like the other send methods.
		this.sendPlayerActionFlow(game,flow);
	}

	public void sendPlayerLogoutFlow(String game,PlayerLogoutFlow flow) {
		PLAYER_LOGOUT_LOG_REQ req = new PLAYER_LOGOUT_LOG_REQ(StatMessageFactory.nextSequnceNum(), flow);
		addRequestMessage(game,req);
		logger.info("[增加玩家下线日志] " + flow.toLogString());
	}

	public void sendPlayerLevelUpFlow(String game,PlayerLevelUpFlow flow) {
		PLAYER_LEVELUP_LOG_REQ req = new PLAYER_LEVELUP_LOG_REQ(StatMessageFactory.nextSequnceNum(), flow);
		addRequestMessage(game,req);
		logger.info("[增加玩家升级日志] " + flow.toLogString());
	}

	public void sendPlayerExpenseFlow(String game,PlayerExpenseFlow flow) {
		PLAYER_EXPENSE_LOG_REQ req = new PLAYER_EXPENSE_LOG_REQ(StatMessageFactory.nextSequnceNum(), flow);
		addRequestMessage(game,req);
		logger.info("[增加玩家消费日志] " + flow.toLogString());
	}

	public void sendExpenseFlow(String game,ExpenseFlow flow) {
		EXPENSE_LOG_REQ req = new EXPENSE_LOG_REQ(StatMessageFactory.nextSequnceNum(), flow);
		addRequestMessage(game,req);
		logger.info("[增加消费日志] " + flow.toLogString());
	}

	public void sendPlayerSavingFlow(String game,PlayerSavingFlow flow) {
		PLAYER_SAVING_LOG_REQ req = new PLAYER_SAVING_LOG_REQ(StatMessageFactory.nextSequnceNum(), flow);
		addRequestMessage(game,req);
		logger.info("[增加玩家入账日志] " + flow.toLogString());
	}

	public void sendSavingYuanbaoFlow(String game,SavingYuanbaoFlow flow) {
		SAVING_YUANBAO_LOG_REQ req = new SAVING_YUANBAO_LOG_REQ(StatMessageFactory.nextSequnceNum(), flow);
		addRequestMessage(game,req);
		logger.info("[增加充钱日志] " + flow.toLogString());
	}

	public void sendJarUpdateFlow(String game,JarUpdateFlow flow) {
		JAR_UPDATE_LOG_REQ req = new JAR_UPDATE_LOG_REQ(StatMessageFactory.nextSequnceNum(), flow);
		addRequestMessage(game,req);
		logger.info("[增加Jar升级] " + flow.toLogString());
	}

	public void sendOnlinePlayerFlow(String game,OnlinePlayerFlow[] flows) {
		// All online player flows travel in one request under a single sequence number.
		ONLINE_PLAYER_LOG_REQ req = new ONLINE_PLAYER_LOG_REQ(StatMessageFactory
				.nextSequnceNum(), flows);
		addRequestMessage(game,req);
		// Only the count is logged, so flows must be non-null; an empty array still queues a
		// request.
		logger.info("[增加在线玩家日志] [flows:" +
				flows.length + "] : ");
	}

	public void sendArticleFlow(String game,ArticleStatFlow flow) {
		ARTICLE_FLOW_LOG_REQ req = new ARTICLE_FLOW_LOG_REQ(StatMessageFactory.nextSequnceNum(), flow);
		addRequestMessage(game,req);
		logger.info("[增加道具流水] " + flow.toLogString());
	}

	public void sendEnterGameFlow(String game,PlayerEnterGameFlow flow) {
		PLAYER_ENTER_GAME_LOG_REQ req = new PLAYER_ENTER_GAME_LOG_REQ(StatMessageFactory.nextSequnceNum(), flow);
		addRequestMessage(game,req);
		logger.info("[增加进入地图流水] " + flow.toLogString());
	}

	public void sendLeaveGameFlow(String game,PlayerLeaveGameFlow flow) {
		PLAYER_LEAVE_GAME_LOG_REQ req = new PLAYER_LEAVE_GAME_LOG_REQ(StatMessageFactory.nextSequnceNum(), flow);
		addRequestMessage(game,req);
		logger.info("[增加离开地图流水] " + flow.toLogString());
	}

	public void sendUserArticleFlow(String game,PlayerUseArticleFlow flow) {
		PLAYER_USE_ARTICLE_LOG_REQ req = new PLAYER_USE_ARTICLE_LOG_REQ(StatMessageFactory.nextSequnceNum(), flow);
		addRequestMessage(game,req);
		logger.info("[增加使用道具流水] " + flow.toLogString());
	}

	public void sendMakeDealFlow(String game,PlayerMakeDealFlow flow) {
		PLAYER_MAKE_DEAL_LOG_REQ req = new PLAYER_MAKE_DEAL_LOG_REQ(StatMessageFactory.nextSequnceNum(), flow);
		addRequestMessage(game,req);
		logger.info("[增加完成交易流水] " + flow.toLogString());
	}
	
	public void sendAuctionFinishFlow(String game,AuctionFinishFlow flow) {
		AUCTION_FINISH_LOG_REQ req = new AUCTION_FINISH_LOG_REQ(StatMessageFactory.nextSequnceNum(), flow);
		addRequestMessage(game,req);
		logger.info("[增加完成拍卖流水] " + flow.toLogString());
	}
	
	public void sendAuctionUpdateFlow(String game,AuctionUpdateFlow flow) {
		AUCTION_UPDATE_LOG_REQ req = new AUCTION_UPDATE_LOG_REQ(StatMessageFactory.nextSequnceNum(), flow);
		addRequestMessage(game,req);
		logger.info("[增加更新拍卖流水] " + flow.toLogString());
	}
	
	public void sendAuctionCreateFlow(String game,AuctionCreateFlow flow) {
		AUCTION_CREATE_LOG_REQ req = new AUCTION_CREATE_LOG_REQ(StatMessageFactory.nextSequnceNum(), flow);
		addRequestMessage(game,req);
		logger.info("[增加创建拍卖流水] " + flow.toLogString());
	}
	public void sendCreateExchangeFlow(String game,PlayerCreateExchangeFlow flow) {
		// The three exchange methods differ only in message type and log label; each flow gets its
		// own sequence number and goes to the caller's game queue.
		PLAYER_CREATE_EXCHANGE_LOG_REQ req = new PLAYER_CREATE_EXCHANGE_LOG_REQ(StatMessageFactory.nextSequnceNum(), flow);
		addRequestMessage(game,req);
		logger.info("[增加交易所下单流水] " + flow.toLogString());
	}
	
	public void sendFinishExchangeFlow(String game,PlayerFinishExchangeFlow flow) {
		PLAYER_FINISH_EXCHANGE_LOG_REQ req = new PLAYER_FINISH_EXCHANGE_LOG_REQ(StatMessageFactory.nextSequnceNum(), flow);
		addRequestMessage(game,req);
		logger.info("[增加交易所成交流水] " + flow.toLogString());
	}
	public void sendCancelExchangeFlow(String game,PlayerCancelExchangeFlow flow) {
		PLAYER_CANCEL_EXCHANGE_LOG_REQ req = new PLAYER_CANCEL_EXCHANGE_LOG_REQ(StatMessageFactory.nextSequnceNum(), flow);
		addRequestMessage(game,req);
		logger.info("[增加交易所撤单流水] " + flow.toLogString());
	}
	
	public void sendStudySkillFlow(String game,PlayerStudySkillFlow flow) {
		PLAYER_STUDY_SKILL_LOG_REQ req = new PLAYER_STUDY_SKILL_LOG_REQ(StatMessageFactory.nextSequnceNum(), flow);
		addRequestMessage(game,req);
		logger.info("[增加加技能点流水] " + flow.toLogString());
	}
	public void sendAddExpFlow(String game,PlayerAddExpFlow flow) {
		PLAYER_ADD_EXP_LOG_REQ req = new PLAYER_ADD_EXP_LOG_REQ(StatMessageFactory.nextSequnceNum(), flow);
		addRequestMessage(game,req);
		logger.info("[增加获得经验流水] " + flow.toLogString());
	}
	public void sendArticleBornFlow(String game,ArticleBornFlow flow) {
		// Item born, recycle and circulate flows go to the same game queue as every other flow for
		// that game, so they share its connector and any stall from failed sends.
		ARTICLE_BORN_LOG_REQ req = new ARTICLE_BORN_LOG_REQ(StatMessageFactory.nextSequnceNum(), flow);
		addRequestMessage(game,req);
		logger.info("[增加物品产出流水] " + flow.toLogString());
	}
	public void sendArticleRecycleFlow(String game,ArticleRecycleFlow flow) {
		ARTICLE_RECYCLE_LOG_REQ req = new ARTICLE_RECYCLE_LOG_REQ(StatMessageFactory.nextSequnceNum(), flow);
		addRequestMessage(game,req);
		logger.info("[增加物品回收流水] " + flow.toLogString());
	}
	public void sendArticleCirculateFlow(String game,ArticleCirculateFlow flow) {
		ARTICLE_CIRCULATE_LOG_REQ req = new ARTICLE_CIRCULATE_LOG_REQ(StatMessageFactory.nextSequnceNum(), flow);
		addRequestMessage(game,req);
		logger.info("[增加物品流通流水] " + flow.toLogString());
	}
}
