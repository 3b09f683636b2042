/*
 * Collects game statistics log messages sent by game servers, stores them in a file-backed queue,
 * and turns each one into aggregate counters, detail rows or stater input. handleReqeustMessage
 * checks the sender IP against an allow list, which is reloaded when the list file changes, and
 * pushes accepted messages onto the queue. A single worker thread started by initialize drains
 * that queue in run and dispatches on the concrete message class. Lookups of channels, servers,
 * maps, reasons, regions and payment platforms go through the notify helpers, which fetch a row by
 * name or key and create it when absent. The file paths and managers must be set before
 * initialize, and getInstance returns null until initialize has finished. A message whose
 * processing throws is pushed back onto the queue and retried up to five times.
 */
package com.brivavex.stat.transport;

import com.brivavex.gamegateway.inner.GameSubSystem;
import com.brivavex.stat.ArticleBornStater;
import com.brivavex.stat.ArticleCirculateStater;
import com.brivavex.stat.ArticleRecycleStater;
import com.brivavex.stat.ExpenseStater;
import com.brivavex.stat.PlayerActionStater;
import com.brivavex.stat.SavingRMBStater;
import com.brivavex.stat.SavingStater;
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
import com.brivavex.stat.message.VISIT_LOG_REQ;
import com.brivavex.stat.model.ArticleBornFlow;
import com.brivavex.stat.model.ArticleCirculateFlow;
import com.brivavex.stat.model.ArticleRecycleFlow;
import com.brivavex.stat.model.ArticleStat;
import com.brivavex.stat.model.ArticleStatFlow;
import com.brivavex.stat.model.AuctionCreateFlow;
import com.brivavex.stat.model.AuctionFinishFlow;
import com.brivavex.stat.model.AuctionUpdateFlow;
import com.brivavex.stat.model.Career;
import com.brivavex.stat.model.Channel;
import com.brivavex.stat.model.CurrencyType;
import com.brivavex.stat.model.ChannelItem;
import com.brivavex.stat.model.City;
import com.brivavex.stat.model.DownloadFlow;
import com.brivavex.stat.model.ExpenseFlow;
import com.brivavex.stat.model.ExpenseReason;
import com.brivavex.stat.model.JarUpdateFlow;
import com.brivavex.stat.model.Map;
import com.brivavex.stat.model.OnlinePlayer;
import com.brivavex.stat.model.OnlinePlayerFlow;
import com.brivavex.stat.model.PassportRegisterFlow;
import com.brivavex.stat.model.PayMedium;
import com.brivavex.stat.model.PayPlatform;
import com.brivavex.stat.model.PlayerActionFlow;
import com.brivavex.stat.model.PlayerAddExpFlow;
import com.brivavex.stat.model.PlayerCancelExchangeFlow;
import com.brivavex.stat.model.PlayerCreateExchangeFlow;
import com.brivavex.stat.model.PlayerCreateFlow;
import com.brivavex.stat.model.PlayerEnterGameFlow;
import com.brivavex.stat.model.PlayerExpense;
import com.brivavex.stat.model.PlayerExpenseFlow;
import com.brivavex.stat.model.PlayerFinishExchangeFlow;
import com.brivavex.stat.model.PlayerLeaveGameFlow;
import com.brivavex.stat.model.PlayerLevelUp;
import com.brivavex.stat.model.PlayerLevelUpFlow;
import com.brivavex.stat.model.PlayerLogin;
import com.brivavex.stat.model.PlayerLoginFlow;
import com.brivavex.stat.model.PlayerLogout;
import com.brivavex.stat.model.PlayerLogoutFlow;
import com.brivavex.stat.model.PlayerMakeDealFlow;
import com.brivavex.stat.model.PlayerSaving;
import com.brivavex.stat.model.PlayerSavingFlow;
import com.brivavex.stat.model.PlayerStat;
import com.brivavex.stat.model.PlayerStudySkillFlow;
import com.brivavex.stat.model.PlayerUpdateFlow;
import com.brivavex.stat.model.PlayerUseArticleFlow;
import com.brivavex.stat.model.Polcamp;
import com.brivavex.stat.model.Province;
import com.brivavex.stat.model.SavingReason;
import com.brivavex.stat.model.SavingYuanbao;
import com.brivavex.stat.model.SavingYuanbaoFlow;
import com.brivavex.stat.model.Server;
import com.brivavex.stat.model.UserStat;
import com.brivavex.stat.model.VisitFlow;
import com.brivavex.stat.service.ArticleStatManager;
import com.brivavex.stat.service.ChannelItemManager;
import com.brivavex.stat.service.ChannelManager;
import com.brivavex.stat.service.CityManager;
import com.brivavex.stat.service.ExpenseReasonManager;
import com.brivavex.stat.service.MapManager;
import com.brivavex.stat.service.OnlinePlayerManager;
import com.brivavex.stat.service.PayMediumManager;
import com.brivavex.stat.service.PayPlatformManager;
import com.brivavex.stat.service.PlayerExpenseManager;
import com.brivavex.stat.service.PlayerLevelUpManager;
import com.brivavex.stat.service.PlayerLoginManager;
import com.brivavex.stat.service.PlayerLogoutManager;
import com.brivavex.stat.service.PlayerSavingManager;
import com.brivavex.stat.service.PlayerStatManager;
import com.brivavex.stat.service.ProvinceManager;
import com.brivavex.stat.service.SavingReasonManager;
import com.brivavex.stat.service.SavingYuanbaoManager;
import com.brivavex.stat.service.ServerManager;
import com.brivavex.stat.service.UserStatManager;
import com.brivavex.tools.queue.AdvancedFilePersistentQueue;
import com.brivavex.tools.text.FileUtils;
import com.brivavex.tools.transport.Connection;
import com.brivavex.tools.transport.ConnectionException;
import com.brivavex.tools.transport.RequestMessage;
import com.brivavex.tools.transport.ResponseMessage;
import com.brivavex.tools.watchdog.FileWatchdog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;

public class StatSubSystem implements GameSubSystem, Runnable{

	/**
	 * Shared by every instance, and used by the worker thread and the connection callbacks alike.
	 */
	static Logger logger = Logger.getLogger(StatSubSystem.class);
	
	/**
	 * Receives every SAVING_YUANBAO flow, including one whose player is not found.
	 */
	protected SavingRMBStater savingRMBStater;
	
	/**
	 * The managers below are injected through the setters and used only by the worker thread and
	 * the notify helpers; none is checked for null, so each must be set before a message that
	 * needs it is processed.
	 */
	protected ChannelManager channelManager;
	protected ChannelItemManager channelItemManager;
	protected UserStatManager userStatManager;
	protected MapManager mapManager;
	protected ServerManager serverManager;
	protected PlayerStatManager playerStatManager;
	
	protected ExpenseReasonManager expenseReasonManager;
	protected SavingReasonManager savingReasonManager;
	protected PlayerLoginManager playerLoginManager;
	protected PlayerLogoutManager playerLogoutManager;
	protected OnlinePlayerManager onlinePlayerManager;
	
	protected ProvinceManager provinceManager;
	protected CityManager cityManager;
	protected PayPlatformManager payPlatformManager;
	protected PayMediumManager payMediumManager;
	
	protected SavingYuanbaoManager savingYuanbaoManager;
	
	protected ArticleStatManager articleStatManager;
	
	/**
	 * Path of the allow-list file, read one address per line; must be set before initialize
	 * because new File(null) throws NullPointerException.
	 */
	private String authFile; // 授权客户端列表
	/**
	 * Replaced as a whole on each reload rather than edited in place, so isAuthorized always sees
	 * either the old list or the new one.
	 */
	private List<String> authorizedAddresses;
	
	/**
	 * Directory or file path for the persistent queue; FileUtils.chkFolder is run on it before the
	 * queue is opened.
	 */
	private String queueFile;
	
	/**
	 * Written by addMessage from connection threads and by run when it re-queues a failed message;
	 * read and popped only by run.
	 */
	protected AdvancedFilePersistentQueue queue;
	
	/**
	 * Maps a message sequence number to how many times processing of that message has failed; only
	 * run reads or writes it after initialize.
	 */
	protected HashMap<Long,Integer> retryCounts = null;
	
	/**
	 * Set at the end of initialize, after the worker thread has already started.
	 */
	protected static StatSubSystem self;
	
	public static StatSubSystem getInstance() {
		return self;
	}
	
	/**
	 * The steps run in a fixed order: allow list, file watchdog, queue, retry map, worker thread.
	 * The queue and retryCounts must exist before the thread starts, because run uses both at
	 * once.
	 */
	public void initialize() throws Exception{
		long now = System.currentTimeMillis();
		
		File file = new File(authFile);
		// Loads the list once synchronously so requests arriving before the watchdog's first check
		// are already filtered.
		configureAuthFile(file);
		
		MyFileWatchDog dog = new MyFileWatchDog();
        // As a daemon thread the watchdog does not keep the JVM alive by itself.
        dog.setDaemon(true);
        dog.setName(StatSubSystem.class.getSimpleName()+"-Watchlog");
        dog.addFile(file);
        dog.start();
        
        FileUtils.chkFolder(queueFile);
        // Any message left in the queue file can be popped again once the queue is reopened here.
        queue = new AdvancedFilePersistentQueue(new File(queueFile),1000,64L*1024*1024);
        
        retryCounts = new HashMap<Long,Integer>();
        
        // The worker thread is not a daemon and run never returns, so it keeps the process alive.
        Thread t = new Thread(this,"StatSubSystem");
        t.start();
        
        // Assigned through this, though the field is static; getInstance sees the instance only
        // after this line.
        this.self = this;
        
		System.out.println(this.getClass().getName()+" initialize successfully ["+(System.currentTimeMillis() - now)+"]");
		logger.info(this.getClass().getName()+" initialize successfully ["+(System.currentTimeMillis() - now)+"]");
	}
	
	
	/**
	 * Must be called before initialize.
	 */
	public void setAuthFile(String authFile) {
		this.authFile = authFile;
	}

	
	/**
	 * Must be called before initialize.
	 */
	public void setQueueFile(String queueFile) {
		this.queueFile = queueFile;
	}


	//-----------------setters------------------------------------------------------

	
	public void setSavingRMBStater(SavingRMBStater savingRMBStater) {
		this.savingRMBStater = savingRMBStater;
	}


	public void setChannelManager(ChannelManager channelManager) {
		this.channelManager = channelManager;
	}


	public void setChannelItemManager(ChannelItemManager channelItemManager) {
		this.channelItemManager = channelItemManager;
	}


	public void setUserStatManager(UserStatManager userStatManager) {
		this.userStatManager = userStatManager;
	}


	public void setMapManager(MapManager mapManager) {
		this.mapManager = mapManager;
	}


	public void setServerManager(ServerManager serverManager) {
		this.serverManager = serverManager;
	}


	public void setPlayerStatManager(PlayerStatManager playerStatManager) {
		this.playerStatManager = playerStatManager;
	}


	public void setExpenseReasonManager(ExpenseReasonManager expenseReasonManager) {
		this.expenseReasonManager = expenseReasonManager;
	}


	public void setSavingReasonManager(SavingReasonManager savingReasonManager) {
		this.savingReasonManager = savingReasonManager;
	}


	public void setPlayerLoginManager(PlayerLoginManager playerLoginManager) {
		this.playerLoginManager = playerLoginManager;
	}


	public void setPlayerLogoutManager(PlayerLogoutManager playerLogoutManager) {
		this.playerLogoutManager = playerLogoutManager;
	}


	public void setOnlinePlayerManager(OnlinePlayerManager onlinePlayerManager) {
		this.onlinePlayerManager = onlinePlayerManager;
	}


	public void setProvinceManager(ProvinceManager provinceManager) {
		this.provinceManager = provinceManager;
	}


	public void setCityManager(CityManager cityManager) {
		this.cityManager = cityManager;
	}


	public void setPayPlatformManager(PayPlatformManager payPlatformManager) {
		this.payPlatformManager = payPlatformManager;
	}


	public void setPayMediumManager(PayMediumManager payMediumManager) {
		this.payMediumManager = payMediumManager;
	}


	public void setSavingYuanbaoManager(SavingYuanbaoManager savingYuanbaoManager) {
		this.savingYuanbaoManager = savingYuanbaoManager;
	}

	/**
	 * Exposed so other code can write ArticleStat rows with the same manager the ARTICLE_FLOW
	 * branch uses.
	 */
	public ArticleStatManager getArticleStatManager() {
		return articleStatManager;
	}

	public void setArticleStatManager(ArticleStatManager articleStatManager) {
		this.articleStatManager = articleStatManager;
	}

	//------------授权文件-------------------------------------------------------------
	
	private void configureAuthFile(File file){
		// Lines are added verbatim, without trimming or skipping blanks, so an entry with a stray
		// space never equals a parsed IP. If reading fails midway, the lines read so far still
		// become the new list; a missing file yields an empty list.
		List<String> addresses = new ArrayList<String>();
		logger.info("[configure_auth_file] [start]");
		try {
			BufferedReader br = new BufferedReader(new FileReader(file));
			String line = null;
			while((line=br.readLine()) != null){
				addresses.add(line);
				logger.info("[add] ["+line+"]");
			}
			// The reader is closed only on the success path.
			br.close();
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("[configure_auth_file] [error]",e);
		}
		// Publishes the new list in one reference swap after reading is complete.
		this.authorizedAddresses = addresses;
		logger.info("[configure_auth_file] [finish] ["+this.authorizedAddresses.size()+"]");
	}
	
	   
	/**
	 * Reloads the allow list whenever the FileWatchdog base class reports a change to the watched
	 * file.
	 */
	private class MyFileWatchDog extends FileWatchdog {
		protected void doOnChange(File file) {
			configureAuthFile(file);
		}
	}
	
	/**
	 * Grants access to an exact match in the allow list or to any address whose text starts with
	 * "192.168". With an empty list, only addresses with that prefix pass.
	 */
	private boolean isAuthorized(String address) {
		if(authorizedAddresses.contains(address) || address.startsWith("192.168")){
			return true;
		}
		else {
			return false;
		}
	}

	//--------------------------------------------------------------------------------------
	

	public String[] getInterestedMessageTypes() {
		// Each name equals the simple name of a request class that run has an instanceof branch
		// for. A type added here without a branch there is popped and dropped silently.
		return new String[] { 
				"PASSPORT_REGISTER_LOG_REQ",
				"VISIT_LOG_REQ",
				"DOWNLOAD_LOG_REQ",
				"JAR_UPDATE_LOG_REQ",
				"PLAYER_CREATE_LOG_REQ",
				"PLAYER_LOGIN_LOG_REQ",
				"PLAYER_LOGOUT_LOG_REQ",
				"PLAYER_LEVELUP_LOG_REQ",
				"SAVING_YUANBAO_LOG_REQ",
				"PLAYER_UPDATE_LOG_REQ",
				"PLAYER_EXPENSE_LOG_REQ",
				"PLAYER_SAVING_LOG_REQ",
				"ONLINE_PLAYER_LOG_REQ",
				"ARTICLE_FLOW_LOG_REQ",
				"PLAYER_ENTER_GAME_LOG_REQ",
				"PLAYER_LEAVE_GAME_LOG_REQ",
				"PLAYER_USE_ARTICLE_LOG_REQ",
				"PLAYER_MAKE_DEAL_LOG_REQ",
				"AUCTION_FINISH_LOG_REQ",
				"AUCTION_UPDATE_LOG_REQ",
				"AUCTION_CREATE_LOG_REQ",
				"PLAYER_CREATE_EXCHANGE_LOG_REQ",
				"PLAYER_FINISH_EXCHANGE_LOG_REQ",
				"PLAYER_STUDY_SKILL_LOG_REQ",
				"PLAYER_ADD_EXP_LOG_REQ",
				"PLAYER_CANCEL_EXCHANGE_LOG_REQ",
				"EXPENSE_LOG_REQ",
				"ARTICLE_BORN_LOG_REQ",
				"ARTICLE_RECYCLE_LOG_REQ",
				"PLAYER_ACTION_LOG_REQ",
				"ARTICLE_CIRCULATE_LOG_REQ"
		};
	}
	
	public String getName() {
		return StatSubSystem.class.getSimpleName();
	}

	
	
	/**
	 * Pushes onto the persistent queue and only logs the outcome. A failed push is reported at
	 * warn level with the element count and size, and the message is not kept anywhere else.
	 */
	public void addMessage(RequestMessage message) {
		boolean succ = queue.push(message);
		if(succ){
			logger.debug("[新增日志消息] [成功] ["+message.getTypeDescription()+"] [队列:"+queue.elementNum()+"]");
		}else{
			logger.warn("[新增日志消息] [失败] ["+message.getTypeDescription()+"] [队列:"+queue.elementNum()+"] ["+queue.size()+"]");
		}
	}
	
	
	public ResponseMessage handleReqeustMessage(Connection conn, RequestMessage message) {
		String remoteAddress = conn.getRemoteAddress();
		// An address with no colon gives indexOf -1, and substring then throws, so the message is
		// neither queued nor answered.
		String ip = remoteAddress.substring(1,remoteAddress.indexOf(":"));
		if (!isAuthorized(ip)) {
			logger.error("[数据请求] [FAILED] [非验证客户端] [断开连接] [" + ip + "]");
			conn.close();
		} else {
			addMessage(message);
		}
		return null;
	}

	/**
	 * Runs forever on the StatSubSystem thread. When the queue is empty it sleeps one second;
	 * otherwise it drains the queue with no pause between messages. The outer catch keeps the loop
	 * alive if something fails outside the per-message handler.
	 */
	public void run() {
		
		while(true){
			try {
				
				if(queue.isEmpty()){
					Thread.sleep(1000);
					continue;
				}
				
				// Messages re-queued by the retry logic go to the same queue, so they are retried
				// within this drain pass and not after the next sleep.
				while(!queue.isEmpty()){
					
					// Start time for the per-message millisecond figures in the log lines.
					long now = System.currentTimeMillis();
					
					RequestMessage message = (RequestMessage) queue.pop();
					// Filled by each branch before its risky work so the final failure log can
					// show the flow; it stays null for ONLINE_PLAYER and for failures raised
					// before it is set.
					String log=null;
					try {
						
						if(message == null){
							// Inside the try, so continue moves to the next queue element without
							// touching the retry logic.
							continue;
						}
						
						if( message instanceof VISIT_LOG_REQ){
							
							// 访问日志
							VISIT_LOG_REQ req = (VISIT_LOG_REQ)message;
							VisitFlow flow = req.getVisitFlow();
							log = flow.toLogString();
							
							flow.printLog();
							logger.info("[访问日志] "+flow.toLogString()+" [队列:"+queue.elementNum()+"] ["+(System.currentTimeMillis() - now)+"ms] ["+(System.currentTimeMillis() - now) + "ms]");

						}else if(message instanceof DOWNLOAD_LOG_REQ){
							// 下载日志
							DOWNLOAD_LOG_REQ req = (DOWNLOAD_LOG_REQ)message;
							DownloadFlow flow = req.getDownloadFlow();
							log = flow.toLogString();
							
							flow.printLog();
							logger.info("[下载日志] "+flow.toLogString()+" [队列:"+queue.elementNum()+"] ["+(System.currentTimeMillis() - now) + "ms]");

						}else if(message instanceof PASSPORT_REGISTER_LOG_REQ){
							
							// 注册用户日志
							PASSPORT_REGISTER_LOG_REQ req = (PASSPORT_REGISTER_LOG_REQ)message;
							PassportRegisterFlow flow = req.getPassportRegisterFlow();
							log = flow.toLogString();

							// An existing user only gets contact, whitelist and region refreshed;
							// its channel stays as first stored, though notifyChannel still runs
							// and may create or rename channel rows.
							UserStat userStat = userStatManager.getUserStat(flow.getUsername());
							Object[] cobj = notifyChannel(flow.getChannel(),flow.getChannelitem(),flow.getChannelname(),flow.getChannelitemname());
							Channel c = (Channel)cobj[0];
							ChannelItem ci = (ChannelItem)cobj[1];
							if(userStat != null){
								userStat.setMobile(flow.getPhone());
								userStat.setWhiteuser(flow.isWhiteuser()?1L:0L);
								Object[] pc = notifyProvinceCity(flow.getProvince(),flow.getCity());
								Province province = (Province)pc[0];
								City city = (City)pc[1];
								userStat.setProvince(province.getId());
								userStat.setCity(city.getId());
								userStatManager.updateUserStat(userStat);
								logger.info("[已存在的注册用户] [更新] "+flow.toLogString()+ " [队列:"+queue.elementNum()+"] ["+(System.currentTimeMillis() - now) + "ms]");
							}else{
								Object[] pc = notifyProvinceCity(flow.getProvince(),flow.getCity());
								Province province = (Province)pc[0];
								City city = (City)pc[1];
								userStat = new UserStat();
								userStat.setChannel(c.getId());
								userStat.setChannelitem(ci.getId());
								// A new user starts with every counter at zero; later login,
								// saving and level-up messages increment these values.
								userStat.setLogintimes(0L);
								userStat.setNowlevel(0L);
								userStat.setRegtime(new java.util.Date(flow.getTime()));
								// Quick registration is stored as 1, a normal one as 0;
								// PLAYER_UPDATE later turns 1 into 2.
								userStat.setRegtype(flow.isQuickreg()?1L:0L); 
								userStat.setUsername(flow.getUsername());
								userStat.setWhiteuser(flow.isWhiteuser()?1L:0L);
								userStat.setProvince(province.getId());
								userStat.setCity(city.getId());
								userStat.setExpenseamount(0L);
								userStat.setExpensetimes(0L);
								userStat.setOnlinetime(0L);
								userStat.setPlayernum(0L);
								userStat.setRmbyuanbao(0L);
								userStat.setSavingamount(0L);
								userStat.setSavingrmb(0L);
								userStat.setSavingtimes(0L);
								userStat.setMobile(flow.getPhone());
								// With no phone the mobile column gets "clientid:" plus the jar
								// id, so a jar id of 77 stores "clientid:77".
								if(flow.getPhone().length() == 0){
									userStat.setMobile("clientid:"+flow.getJarid());
								}
								String mt = flow.getMobiletype();
								// Caps the mobile type at 200 characters; a 250-character value is
								// stored as its first 200.
								if(mt.length()>200){
									mt = mt.substring(0,200);
								}
								userStat.setMobiletype(mt);
								userStatManager.createUserStat(userStat);
								flow.printLog();
								logger.info("[注册日志] "+flow.toLogString()+ " [队列:"+queue.elementNum()+"] ["+(System.currentTimeMillis() - now) + "ms]");
							}

						}else if( message instanceof PLAYER_CREATE_LOG_REQ){
							
							PLAYER_CREATE_LOG_REQ req = (PLAYER_CREATE_LOG_REQ)message;
							PlayerCreateFlow flow = req.getPlayerCreateFlow();
							log = flow.toLogString();
							
							// A flow flagged deleted only marks the existing player row and skips
							// the creation path below. It looks the server up directly instead of
							// through notifyServer, so an unknown server name does not create a
							// server row here.
							if(flow.getDeleted()==1){
								String playername = flow.getPlayername();
								String server = flow.getServer();
								PlayerStat ps = playerStatManager.getPlayerStat(playername,serverManager.getServer(server).getId());
								ps.setDeleted(1);
								playerStatManager.updatePlayerStat(ps);
								logger.info("[删除玩家] "+flow.toLogString()+ " [队列:"+queue.elementNum()+"] ["+(System.currentTimeMillis() - now) + "ms]");
								continue;
							}
							
							Object[] cobj = notifyChannel(flow.getChannel(),flow.getChannelitem(),flow.getChannelname(),flow.getChannelitemname());
							Channel channel = (Channel)cobj[0];
							ChannelItem channelitem = (ChannelItem)cobj[1];
							
							UserStat userStat = userStatManager.getUserStat(flow.getUsername());
							if(userStat != null){
								// Counts characters per account; the new-user path below leaves
								// playernum unset.
								userStat.setPlayernum(userStat.getPlayernum() + 1);
								userStatManager.updateUserStat(userStat);
							}
							
							//用户不存在时创建userStat记录
							if(userStat == null){	
								Object[] pc = notifyProvinceCity("","");
								Province province = (Province)pc[0];
								City city = (City)pc[1];
								userStat = new UserStat();
								userStat.setChannel(channel.getId());
								userStat.setChannelitem(channelitem.getId());
								// An account first seen through character creation starts with one
								// login, unlike the registration and notifyUserStat paths, which
								// start at zero.
								userStat.setLogintimes(1L);
								userStat.setNowlevel(0L);
								userStat.setRegtime(new java.util.Date(flow.getTime()));
								userStat.setRegtype(flow.isQuickreg()?1L:0L);
								userStat.setUsername(flow.getUsername());
								userStat.setWhiteuser(0L);
								userStat.setProvince(province.getId());
								userStat.setCity(city.getId());
								userStat = userStatManager.createUserStat(userStat);
							}
							
							// A character is created on each non-deleted message, with no check
							// for an existing row of the same name and server.
							PlayerStat playerStat = new PlayerStat();
							playerStat.setBindyuanbao(0L);
							playerStat.setCareer((long)Career.getCareerId(flow.getCareer()));
							playerStat.setChannel(channel.getId());
							playerStat.setChannelitem(channelitem.getId());
							playerStat.setCreatetime(new java.util.Date(flow.getTime()));
							playerStat.setLastlogintime(0L);
							// Until a logout reports a map, the character points at the manager's
							// default unknown map.
							playerStat.setMap(mapManager.getDefaultUnknownMap().getId());
							playerStat.setMoney(0L);
							playerStat.setName(flow.getPlayername());
							playerStat.setUsername(flow.getUsername());
							playerStat.setNowlevel(1L);
							playerStat.setPolcamp((long)Polcamp.getPolcampId(flow.getPolcamp()));
							Server s = notifyServer(flow.getServer());
							playerStat.setServer(s.getId());
							playerStat.setSex((long)flow.getSex());
							playerStat.setTotalexpensemoney(0L);
							playerStat.setTotalsavingmoney(0L);
							playerStat.setLogintimes(0L);
							playerStat.setOnlinetime(0L);
							
							
							playerStatManager.createPlayerStat(playerStat);
							
							flow.printLog();
							logger.info("[创建玩家] "+flow.toLogString()+" [队列:"+queue.elementNum()+"] ["+(System.currentTimeMillis() - now)+"ms]");

						}else if( message instanceof PLAYER_LOGIN_LOG_REQ){
							
							PLAYER_LOGIN_LOG_REQ req = (PLAYER_LOGIN_LOG_REQ)message;
							PlayerLoginFlow flow = req.getPlayerLoginFlow();
							log = flow.toLogString();
							flow.printLog();
							logger.info("[玩家登陆] "+flow.toLogString()+" [队列:"+queue.elementNum()+"] ["+(System.currentTimeMillis() - now)+"ms]");
							
							// Creates the account when it is missing, so a login never fails for
							// lack of a registration message.
							UserStat userStat = notifyUserStat(flow.getUsername(),flow.getChannel(),flow.getChannelitem(),flow.getChannelname(),flow.getChannelitemname(),flow.getTime());
							userStat.setLogintimes(userStat.getLogintimes() + 1);
							userStat.setLastlogintime(new java.util.Date(flow.getTime()));
							// The first login time is written once and never overwritten.
							if(userStat.getFirstlogintime() == null){
								userStat.setFirstlogintime(new java.util.Date(flow.getTime()));
							}
							userStatManager.updateUserStat(userStat);
							
							Server server = notifyServer(flow.getServer());
							
							Object[] cobj = notifyChannel(flow.getChannel(),flow.getChannelitem(),flow.getChannelname(),flow.getChannelitemname());
							Channel channel = (Channel)cobj[0];
							ChannelItem channelitem = (ChannelItem)cobj[1];
							
							// A login for a character never created here is back-filled with a
							// fresh row starting at zero logins, which the increment below raises
							// to one.
							PlayerStat playerStat = playerStatManager.getPlayerStat(flow.getPlayername(),server.getId());					
							if(playerStat == null){
								
								playerStat = new PlayerStat();
								playerStat.setBindyuanbao(0L);
								playerStat.setCareer((long)Career.getCareerId(flow.getCareer()));
								
								playerStat.setChannel(channel.getId());
								playerStat.setChannelitem(channelitem.getId());
								playerStat.setCreatetime(new java.util.Date(flow.getTime()));
								playerStat.setLastlogintime(0L);
								
								playerStat.setMap(mapManager.getDefaultUnknownMap().getId());
								playerStat.setMoney(0L);
								playerStat.setName(flow.getPlayername());
								playerStat.setUsername(flow.getUsername());
								playerStat.setNowlevel(1L);
								playerStat.setPolcamp((long)Polcamp.getPolcampId(flow.getPolcamp()));
								Server s = notifyServer(flow.getServer());
								playerStat.setServer(s.getId());
								playerStat.setSex((long)flow.getSex());
								playerStat.setTotalexpensemoney(0L);
								playerStat.setTotalsavingmoney(0L);
								playerStat.setLogintimes(0L);
								playerStat.setOnlinetime(0L);		
								
								playerStatManager.createPlayerStat(playerStat);
								
							}
							
							// Stored as raw milliseconds here, unlike the Date values written to
							// the user row.
							playerStat.setLastlogintime(flow.getTime());
							playerStat.setLogintimes(playerStat.getLogintimes() + 1);
							playerStatManager.updatePlayerStat(playerStat);
							
						
							
							// One detail row per login, tied to the account and character ids
							// resolved above.
							PlayerLogin playerLogin = new PlayerLogin();
							playerLogin.setCareerid((long)Career.getCareerId(flow.getCareer()));
							
							playerLogin.setChannelid(channel.getId());
							playerLogin.setChannelitemid(channelitem.getId());
							playerLogin.setLogintime(new java.util.Date(flow.getTime()));
							playerLogin.setPlayerid(playerStat.getId());
							playerLogin.setPlayerlevel((long)flow.getLevel());
							playerLogin.setPolcamp((long)Polcamp.getPolcampId(flow.getPolcamp()));
							Server ss = notifyServer(flow.getServer());
							playerLogin.setServerid(ss.getId());
							playerLogin.setSex((long)flow.getSex());
							playerLogin.setUserid(userStat.getId());
							
							playerLoginManager.createPlayerLogin(playerLogin);
							

						}else if(message instanceof ONLINE_PLAYER_LOG_REQ){
							
							ONLINE_PLAYER_LOG_REQ req =(ONLINE_PLAYER_LOG_REQ) message;
							// One flow per map and camp; each is stored as its own OnlinePlayer
							// row, and the sum is used only for the log line.
							OnlinePlayerFlow[] flows = req.getOnlinePlayerFlows();
							
							String servername = "";
							for(OnlinePlayerFlow f:flows){
								f.printLog();
							}
							// The server shown in the log comes from the first flow alone; an
							// empty batch logs an empty name and a total of 0 and writes nothing.
							if(flows.length > 0){
								servername = flows[0].getServer();
							}
							int onlinetotal=0;
							for (OnlinePlayerFlow flow: flows){
								OnlinePlayer op = new OnlinePlayer();
								String server = flow.getServer();
								String map = flow.getMap();
								String polcamp = flow.getPolcamp();
								int onlinenum = flow.getOnlinenum();
								long time = flow.getTime();
								Server Oserver = notifyServer(server);
								Map Omap = notifyMap(map);
								int polcampId = Polcamp.getPolcampId(polcamp);
								op.setMapid(Omap.getId());
								op.setOnlinenum((long)onlinenum);
								op.setPolcampid((long)polcampId);
								op.setServerid(Oserver.getId());
								
								// Rounds the sample time down to the whole minute, so 12:34:56.789
								// becomes 12:34:00.000, which puts samples from one minute under
								// the same stattime.
								java.util.Date stattime = new java.util.Date(time);
								Calendar cal = Calendar.getInstance();
								cal.setTime(stattime);
								cal.set(Calendar.SECOND, 0);
								cal.set(Calendar.MILLISECOND, 0);
								op.setStattime(cal.getTime());
								
								onlinePlayerManager.addNewOnlinePlayer(op);
								onlinetotal += flow.getOnlinenum();
							}
							logger.info("[在线玩家] [" +servername +"] [在线:"+onlinetotal+"] [flows:"+flows.length+"] [队列剩余:"+queue.elementNum()+"] [" + (System.currentTimeMillis() - now) + "ms]");
							
						}else if( message instanceof PLAYER_LOGOUT_LOG_REQ){
							
							PLAYER_LOGOUT_LOG_REQ req = (PLAYER_LOGOUT_LOG_REQ)message;
							PlayerLogoutFlow flow = req.getPlayerLogoutFlow();
							log = flow.toLogString();
							flow.printLog();
							logger.info("[玩家下线] "+flow.toLogString()+" [队列:"+queue.elementNum()+"] ["+(System.currentTimeMillis() - now)+"ms]");
							
							long onlinetime = flow.getOnlinetime();
							// A negative duration is clamped to zero and the logout time set to
							// the login time; for example, -30 becomes 0, so the totals below are
							// never reduced.
							if(onlinetime < 0){
								flow.setOnlinetime(0L);
								flow.setLogouttime(flow.getLogintime());
							}
							
							// This branch has its own catch, so a failure here, such as an unknown
							// user or character, is logged and the message is dropped without
							// going through the retry logic.
							try {
								UserStat userStat = userStatManager.getUserStat(flow.getUsername());
								// Online time is added to both the account total and the character
								// total.
								userStat.setOnlinetime(userStat.getOnlinetime()+flow.getOnlinetime());
								userStatManager.updateUserStat(userStat);
								Server server = notifyServer(flow.getServer());
								PlayerStat playerStat = playerStatManager.getPlayerStat(flow.getPlayername(),server.getId());
								playerStat.setOnlinetime(playerStat.getOnlinetime()+flow.getOnlinetime());
								Map map = notifyMap(flow.getMap());
								// The character's current map is taken from where it logged out.
								playerStat.setMap(map.getId());
								playerStatManager.updatePlayerStat(playerStat);
								
								PlayerLogout playerLogout = new PlayerLogout();
								playerLogout.setCareerid((long)Career.getCareerId(flow.getCareer()));
								Object[] cobj = notifyChannel(flow.getChannel(),flow.getChannelitem(),flow.getChannelname(),flow.getChannelitemname());
								Channel channel = (Channel)cobj[0];
								ChannelItem channelitem = (ChannelItem)cobj[1];
								playerLogout.setChannelid(channel.getId());
								playerLogout.setChannelitemid(channelitem.getId());
								playerLogout.setLogintime(new java.util.Date(flow.getLogintime()));
								playerLogout.setLoginouttime(new java.util.Date(flow.getLogouttime()));
								playerLogout.setPlayerid(playerStat.getId());
								playerLogout.setPlayerlevel((long)flow.getLevel());
								playerLogout.setPolcampid((long)Polcamp.getPolcampId(flow.getPolcamp()));
								Server ss = notifyServer(flow.getServer());
								playerLogout.setServerid(ss.getId());
								playerLogout.setSex((long)flow.getSex());
								Map mm = notifyMap(flow.getMap());
								playerLogout.setMapid(mm.getId());
								playerLogout.setUserid(userStat.getId());
								playerLogout.setOnlinetime(flow.getOnlinetime());
								
								playerLogoutManager.createPlayerLogout(playerLogout);
								
							} catch (Exception e) {
								e.printStackTrace();
								logger.error("[玩家下线] [处理时发生异常]", e);
							}
							
						}else if( message instanceof PLAYER_LEVELUP_LOG_REQ){
							
							PLAYER_LEVELUP_LOG_REQ req = (PLAYER_LEVELUP_LOG_REQ)message;
							PlayerLevelUpFlow flow = req.getPlayerLevelUpFlow();
							log = flow.toLogString();
							
							// 跨服数据不处理
							if(flow.getServer().indexOf("跨服")!=-1){
								continue;
							}
							
							UserStat userStat = userStatManager.getUserStat(flow.getUsername());
							if(userStat != null){
								int nowlevel =flow.getNowlevel();
								// The account level only rises; an account at 40 receiving a
								// level-35 flow stays at 40, though its last level-up time is
								// still refreshed.
								if(nowlevel > userStat.getNowlevel()){
									userStat.setNowlevel((long)nowlevel);
								}
								userStat.setLastleveluptime(new java.util.Date(flow.getTime()));
								userStatManager.updateUserStat(userStat);
							}
							
							Server server = notifyServer(flow.getServer());
							PlayerStat playerStat = playerStatManager.getPlayerStat(flow.getPlayername(),server.getId());					
							if(playerStat != null){
								// The character level is set as sent, without the only-rise check
								// used for the account.
								playerStat.setNowlevel((long)flow.getNowlevel());
								playerStatManager.updatePlayerStat(playerStat);
							}else{
								// A missing character is back-filled at the reported level instead
								// of level 1.
								playerStat = new PlayerStat();
								playerStat.setBindyuanbao(0L);
								playerStat.setCareer((long)Career.getCareerId(flow.getCareer()));
								Object[] cobj = notifyChannel(flow.getChannel(),flow.getChannelitem(),flow.getChannelname(),flow.getChannelitemname());
								Channel channel = (Channel)cobj[0];
								ChannelItem channelitem = (ChannelItem)cobj[1];
								playerStat.setChannel(channel.getId());
								playerStat.setChannelitem(channelitem.getId());
								playerStat.setCreatetime(new java.util.Date(flow.getTime()));
								playerStat.setLastlogintime(0L);
								playerStat.setMap(mapManager.getDefaultUnknownMap().getId());
								playerStat.setMoney(0L);
								playerStat.setName(flow.getPlayername());
								playerStat.setUsername(flow.getUsername());
								playerStat.setNowlevel((long)flow.getNowlevel());
								playerStat.setPolcamp((long)Polcamp.getPolcampId(flow.getPolcamp()));
								Server s = notifyServer(flow.getServer());
								playerStat.setServer(s.getId());
								playerStat.setSex((long)flow.getSex());
								playerStat.setTotalexpensemoney(0L);
								playerStat.setTotalsavingmoney(0L);
								playerStat.setLogintimes(0L);
								playerStat.setOnlinetime(0L);		
								playerStatManager.createPlayerStat(playerStat);
							}
							
							flow.printLog();
							logger.info("[玩家升级] "+flow.toLogString()+ " [队列:"+queue.elementNum()+"] ["+(System.currentTimeMillis() - now)+"ms]");
							
							// playerStat is always non-null at this point, so the detail row
							// depends only on the account existing.
							if( userStat != null && playerStat != null){
								PlayerLevelUpManager pumanager = PlayerLevelUpManager.getInstance();
								PlayerLevelUp levelup;
								levelup = new PlayerLevelUp();
								int careerid = Career.getCareerId(flow.getCareer());
								levelup.setCareer((long)careerid);
								
								Object[] cs = notifyChannel(flow.getChannel(),flow.getChannelitem(),flow.getChannelname(),flow.getChannelitemname());
								Channel channel = (Channel)cs[0];
								ChannelItem channelitem = (ChannelItem)cs[1];
								levelup.setChannel(channel.getId());
								levelup.setChannelitem(channelitem.getId());
								 
								Map map = notifyMap(flow.getMap());
								levelup.setMap(map.getId());
								
								
								levelup.setNowlevel((long)flow.getNowlevel());
								levelup.setPlayerid(playerStat.getId());
								levelup.setPolcamp((long)Polcamp.getPolcampId(flow.getPolcamp()));
								levelup.setRegtime(new java.util.Date(flow.getRegtime()));
								// Uses the server resolved before the character lookup, not a
								// fresh notifyServer call.
								levelup.setServer(server.getId());
								
								levelup.setSex((long)flow.getSex());
					
								levelup.setUptime(new java.util.Date(flow.getTime()));	
								
								levelup.setUserid(userStat.getId());
								
								pumanager.createPlayerLevelUp(levelup);
							}
							
						}else if( message instanceof PLAYER_EXPENSE_LOG_REQ){
							
							PLAYER_EXPENSE_LOG_REQ req = (PLAYER_EXPENSE_LOG_REQ)message;
							PlayerExpenseFlow flow = req.getPlayerExpenseFlow();
							log = flow.toLogString();
							
							flow.printLog();
							logger.info("[玩家消费] "+flow.toLogString()+" [队列:"+queue.elementNum()+"] ["+(System.currentTimeMillis() - now)+"ms]");
							
							// The account and character must already exist; a missing one makes
							// the chained getId throw, and the message goes to the retry logic.
							Server server = notifyServer(flow.getServer());
							PlayerExpense pe = new PlayerExpense();
							pe.setUserid(userStatManager.getUserStat(flow.getUsername()).getId());
							pe.setPlayerid(playerStatManager.getPlayerStat(flow.getPlayername(), server.getId()).getId());
							pe.setServerid(server.getId());
							pe.setNowlevel((long)flow.getNowlevel());
							pe.setReasonid(notifyExpenseReason(flow.getExpenseReason()).getId());
							pe.setCurrencytype((long)CurrencyType.getCurrencyTypeId(flow.getCurrencyType()));
							pe.setAmount(flow.getExpenseAmount());
							// Flag 1 marks a flow the game reported as a first yuanbao expense.
							pe.setFirstexpense(flow.isFirstexpenseyuanbao()?1L:0L);
							pe.setCreatetime(new java.util.Date(flow.getTime()));
							pe.setRegtime(new java.util.Date(flow.getRegtime()));
							PlayerExpenseManager.getInstance().addNewPlayerExpense(pe);
							
						}else if( message instanceof EXPENSE_LOG_REQ){
							
							EXPENSE_LOG_REQ req = (EXPENSE_LOG_REQ)message;
							ExpenseFlow flow = req.getExpenseFlow();
							log = flow.toLogString();
							logger.info("[消费统计] "+log);
							
							// EXPENSE, ARTICLE_BORN and ARTICLE_RECYCLE flows are only logged and
							// handed to their stater singletons; nothing is written through the
							// managers here.
							ExpenseStater.getInstance().addFlow(flow);
							
						}else if( message instanceof ARTICLE_BORN_LOG_REQ){
							
							ARTICLE_BORN_LOG_REQ req = (ARTICLE_BORN_LOG_REQ)message;
							ArticleBornFlow flow = req.getArticleBornFlow();
							log = flow.toLogString();
							logger.info("[物品产出统计] "+log);
							ArticleBornStater.getInstance().addFlow(flow);
							
						}else if( message instanceof ARTICLE_RECYCLE_LOG_REQ){
							
							ARTICLE_RECYCLE_LOG_REQ req = (ARTICLE_RECYCLE_LOG_REQ)message;
							ArticleRecycleFlow flow = req.getArticleRecycleFlow();
							log = flow.toLogString();
							logger.info("[物品回收统计] "+log);
							ArticleRecycleStater.getInstance().addFlow(flow);
							
							
						}else if( message instanceof PLAYER_SAVING_LOG_REQ){
							
							PLAYER_SAVING_LOG_REQ req = (PLAYER_SAVING_LOG_REQ)message;
							PlayerSavingFlow flow = req.getPlayerSavingFlow();
							log = flow.toLogString();
							flow.printLog();
							
							Server server = notifyServer(flow.getServer());
							PlayerSaving ps = new PlayerSaving();
							// Like PLAYER_EXPENSE, this requires the account and character to
							// exist already.
							ps.setUserid(userStatManager.getUserStat(flow.getUsername()).getId());
							ps.setPlayerid(playerStatManager.getPlayerStat(flow.getPlayername(), server.getId()).getId());
							ps.setServerid(server.getId());
							ps.setNowlevel((long)flow.getNowlevel());
							ps.setReasonid(notifySavingReason(flow.getSavingReason()).getId());
							ps.setCurrencytype((long)CurrencyType.getCurrencyTypeId(flow.getCurrencyType()));
							ps.setAmount(flow.getSavingAmount());
							ps.setCreatetime(new java.util.Date(flow.getTime()));
							ps.setRegtime(new java.util.Date(flow.getRegtime()));
							PlayerSavingManager.getInstance().addNewPlayerSaving(ps);
							
							// The stater is fed only after the detail row has been stored.
							SavingStater.getInstance().addFlow(flow);
							
						}else if( message instanceof SAVING_YUANBAO_LOG_REQ){
							
							SAVING_YUANBAO_LOG_REQ req = (SAVING_YUANBAO_LOG_REQ)message;
							SavingYuanbaoFlow flow = req.getSavingYuanbaoFlow();
							log = flow.toLogString();
							
							String order = flow.getOrder();
							// The order number is the duplicate key; a repeat is logged and
							// skipped before any counter changes. Only orders that reached
							// createSavingYuanbao below can be found here.
							SavingYuanbao sy = savingYuanbaoManager.getSavingYuanbao(order);
							if(sy != null){
								logger.error("[收到重复订单号的充值记录] ["+order+"] "+flow.toLogString());
								continue;
							}
							
							// notifyUserStat returns an existing or newly created row, so the
							// account counters are always updated.
							UserStat userStat = notifyUserStat(flow.getUsername(),flow.getChannel(),flow.getChannelitem(),flow.getChannelname(),flow.getChannelitemname(),flow.getTime());
							if(userStat != null){
								userStat.setSavingtimes(userStat.getSavingtimes() + 1);
								// The yuanbao amount is added to both savingamount and rmbyuanbao,
								// while the money paid goes to savingrmb.
								userStat.setSavingamount(userStat.getSavingamount() + flow.getAmount());
								userStat.setRmbyuanbao(userStat.getRmbyuanbao() + flow.getAmount());
								userStat.setSavingrmb(userStat.getSavingrmb() + flow.getRmb());
								userStatManager.updateUserStat(userStat);
							}
							
							Server server = notifyServer(flow.getServer());
							PlayerStat playerStat = playerStatManager.getPlayerStat(flow.getPlayername(), server.getId());
							if(playerStat != null){
								// Yuanbao is added to both the recharge total and the current
								// balance; the money paid goes to savingrmb.
								playerStat.setTotalsavingrmbyuanbao(playerStat.getTotalsavingrmbyuanbao() + flow.getAmount());
								playerStat.setSavingrmb(playerStat.getSavingrmb() + flow.getRmb());
								playerStat.setYuanbao(playerStat.getYuanbao() + flow.getAmount());
								playerStatManager.updatePlayerStat(playerStat);
							}
							
							flow.printLog();
							logger.info("[玩家充钱] "+flow.toLogString()+ " [队列:"+queue.elementNum()+"] ["+(System.currentTimeMillis() - now) + "ms]");
							
							// The stater receives the flow whether or not the character was found.
							savingRMBStater.addFlow(flow);
							// The order row, and with it the duplicate protection above, is
							// written only for a known character.
							if(playerStat != null){
								
								Object[] pc = notifyProvinceCity(flow.getProvince(),flow.getCity());
								Object[] pm = notifyPlatformMedium(flow.getPlatform(),flow.getMedium());
								Province province = (Province)pc[0];
								City city = (City)pc[1];
								PayPlatform platform = (PayPlatform)pm[0];
								PayMedium medium = (PayMedium)pm[1];
								Object[] cobj = notifyChannel(flow.getChannel(),flow.getChannelitem(),flow.getChannelname(),flow.getChannelitemname());
								Channel channel = (Channel)cobj[0];
								ChannelItem channelitem = (ChannelItem)cobj[1];
								Map Omap = notifyMap(flow.getMap());
								
								sy = new SavingYuanbao();
								sy.setCareerid((long)Career.getCareerId(flow.getCareer()));
								sy.setChannelid(channel.getId());
								sy.setChannelitemid(channelitem.getId());
								sy.setCityid(city.getId());
								sy.setCost(flow.getCost());
								
								sy.setCreatetime(new java.util.Date(flow.getTime()));
								sy.setFirstsaving(flow.isFirstsaving()?1L:0L);
								sy.setMapid(Omap.getId());
								sy.setMediumid(medium.getId());
								sy.setNowlevel((long)flow.getLevel());
								sy.setOrderno(order);
								sy.setPlatformid(platform.getId());
								sy.setPlayerid(playerStat.getId());
								sy.setPolcampid((long)Polcamp.getPolcampId(flow.getPolcamp()));
								sy.setProvinceid(province.getId());
								sy.setRmb(flow.getRmb());
								sy.setServerid(server.getId());
								sy.setSexid((long)flow.getSex());
								sy.setSucc(flow.isSucc()?1L:0L);
								sy.setUserid(userStat.getId());
								sy.setYuanbao(flow.getAmount());
								// Net amount is money paid minus cost; for rmb 100 and cost 30,
								// purermb is 70.
								sy.setPurermb(flow.getRmb() - flow.getCost());
								sy.setRegtime(new java.util.Date(flow.getRegtime()));
								
								savingYuanbaoManager.createSavingYuanbao(sy);
							}

						}else if( message instanceof JAR_UPDATE_LOG_REQ){
							
							JAR_UPDATE_LOG_REQ req = (JAR_UPDATE_LOG_REQ)message;
							JarUpdateFlow flow = req.getJarUpdateFlow();
							log = flow.toLogString();
							flow.printLog();
							logger.info("[Jar包升级] "+flow.toLogString()+ " [队列:"+queue.elementNum()+"] ["+(System.currentTimeMillis() - now) + "ms]");

						}else if( message instanceof PLAYER_UPDATE_LOG_REQ){
							
							PLAYER_UPDATE_LOG_REQ req = (PLAYER_UPDATE_LOG_REQ)message;
							PlayerUpdateFlow flow = req.getPlayerUpdateFlow();
							log = flow.toLogString();
							flow.printLog();
							logger.info("[角色修改] "+flow.toLogString()+ " [队列:"+queue.elementNum()+"] ["+(System.currentTimeMillis() - now) + "ms]");
							
							// The account must exist; a quick-registered account (type 1) becomes
							// type 2 on its first character update, and other types are left as
							// they are.
							UserStat stat = userStatManager.getUserStat(flow.getUsername());
							if(stat.getRegtype()==1){
								stat.setRegtype(2L);
								userStatManager.updateUserStat(stat);
							}
							
							Server server = notifyServer(flow.getServer());
							// The character is found by its old name and then renamed, so later
							// messages must use the new name; if no row has the old name, no
							// character field changes.
							PlayerStat playerStat = playerStatManager.getPlayerStat(flow.getOldname(), server.getId());
							if(playerStat != null){
								playerStat.setSex((long)flow.getSex());
								playerStat.setName(flow.getNewname());
								playerStat.setCareer((long)Career.getCareerId(flow.getCareer()));
								playerStatManager.updatePlayerStat(playerStat);	
							}
							
						}else if( message instanceof ARTICLE_FLOW_LOG_REQ){
							
							ARTICLE_FLOW_LOG_REQ req = (ARTICLE_FLOW_LOG_REQ)message;
							ArticleStatFlow flow = req.getArticleStatFlow();
							log = flow.toLogString();
							
							// 跨服数据不处理
							if(flow.getServer().indexOf("跨服")!=-1){
								continue;
							}
							
							flow.printLog();
							logger.info("[购买道具] "+flow.toLogString()+ " [队列:"+queue.elementNum()+"] ["+(System.currentTimeMillis() - now) + "ms]");
							
							String playername = flow.getPlayername();
							String username = flow.getUsername();
							String servername = flow.getServer();
							String articlename = flow.getArticlename();
							String mapname = flow.getMap();
							int count = flow.getCount();
							long buytime = flow.getBuytime();
							String career = flow.getCareer();
							int currency = flow.getCurrencytype();
							int expense = flow.getExpense();
							int nowlevel = flow.getLevel();
							int price = flow.getPrice();
							String shopname = flow.getShopname();
							
							Server server = notifyServer(servername);
							PlayerStat ps = playerStatManager.getPlayerStat(playername,server.getId());
							// A purchase by an unknown character is logged and dropped without a
							// retry.
							if(ps==null){
								logger.error("[玩家不存在] ["+playername+"]");
								continue;
							}
							UserStat us = userStatManager.getUserStat(username);
							Map map = notifyMap(mapname);
							int careerid = Career.getCareerId(career);
							
							ArticleStat as = new ArticleStat();
							as.setBuytime(new java.util.Date(buytime));
							as.setCareer((long)careerid);
							as.setCount((long)count);
							as.setCurrencytype((long)currency);
							as.setExpense((long)expense);
							as.setMap(map.getId());
							as.setName(articlename);
							as.setNowlevel((long)nowlevel);
							as.setPlayer(ps.getId());
							as.setPrice((long)price);
							as.setServer(server.getId());
							as.setShopname(shopname);
							// The account is looked up by username without a null check, so an
							// unknown account throws and goes to the retry logic.
							as.setUserid(us.getId());
							
							articleStatManager.createArticleStat(as);

						}else if( message instanceof PLAYER_ENTER_GAME_LOG_REQ){
							
							// This and the following branches up to PLAYER_ADD_EXP only print and
							// log their flow; no counters or rows change.
							PLAYER_ENTER_GAME_LOG_REQ req = (PLAYER_ENTER_GAME_LOG_REQ)message;
							PlayerEnterGameFlow flow = req.getPlayerEnterGameFlow();
							log = flow.toLogString();
							flow.printLog();
							logger.info("[进入地图] "+flow.toLogString()+ " [队列:"+queue.elementNum()+"] ["+(System.currentTimeMillis() - now) + "ms]");
		
						}else if( message instanceof PLAYER_LEAVE_GAME_LOG_REQ){
							PLAYER_LEAVE_GAME_LOG_REQ req = (PLAYER_LEAVE_GAME_LOG_REQ)message;
							PlayerLeaveGameFlow flow = req.getPlayerLeaveGameFlow();
							log = flow.toLogString();
							flow.printLog();
							logger.info("[离开地图] "+flow.toLogString()+ " [队列:"+queue.elementNum()+"] ["+(System.currentTimeMillis() - now) + "ms]");
							
						}else if( message instanceof PLAYER_USE_ARTICLE_LOG_REQ){
							PLAYER_USE_ARTICLE_LOG_REQ req = (PLAYER_USE_ARTICLE_LOG_REQ)message;
							PlayerUseArticleFlow flow = req.getPlayerUseArticleFlow();
							log = flow.toLogString();
							flow.printLog();
							logger.info("[使用物品] "+flow.toLogString()+ " [队列:"+queue.elementNum()+"] ["+(System.currentTimeMillis() - now) + "ms]");
							
						}else if( message instanceof PLAYER_MAKE_DEAL_LOG_REQ){
							PLAYER_MAKE_DEAL_LOG_REQ req = (PLAYER_MAKE_DEAL_LOG_REQ)message;
							PlayerMakeDealFlow flow = req.getPlayerMakeDealFlow();
							log = flow.toLogString();
							flow.printLog();
							logger.info("[达成交易] "+flow.toLogString()+ " [队列:"+queue.elementNum()+"] ["+(System.currentTimeMillis() - now) + "ms]");
							
						}else if( message instanceof AUCTION_FINISH_LOG_REQ){
							AUCTION_FINISH_LOG_REQ req = (AUCTION_FINISH_LOG_REQ)message;
							AuctionFinishFlow flow = req.getAuctionFinishFlow();
							log = flow.toLogString();
							flow.printLog();
							logger.info("[完成拍卖] "+flow.toLogString()+ " [队列:"+queue.elementNum()+"] ["+(System.currentTimeMillis() - now) + "ms]");
							
						}else if( message instanceof AUCTION_UPDATE_LOG_REQ){
							AUCTION_UPDATE_LOG_REQ req = (AUCTION_UPDATE_LOG_REQ)message;
							AuctionUpdateFlow flow = req.getAuctionUpdateFlow();
							log = flow.toLogString();
							flow.printLog();
							logger.info("[更新拍卖] "+flow.toLogString()+ " [队列:"+queue.elementNum()+"] ["+(System.currentTimeMillis() - now) + "ms]");
							
						}else if( message instanceof AUCTION_CREATE_LOG_REQ){
							AUCTION_CREATE_LOG_REQ req = (AUCTION_CREATE_LOG_REQ)message;
							AuctionCreateFlow flow = req.getAuctionCreateFlow();
							log = flow.toLogString();
							flow.printLog();
							logger.info("[创建拍卖] "+flow.toLogString()+ " [队列:"+queue.elementNum()+"] ["+(System.currentTimeMillis() - now) + "ms]");
							
						}else if( message instanceof PLAYER_CREATE_EXCHANGE_LOG_REQ){
							PLAYER_CREATE_EXCHANGE_LOG_REQ req = (PLAYER_CREATE_EXCHANGE_LOG_REQ)message;
							PlayerCreateExchangeFlow flow = req.getPlayerCreateExchangeFlow();
							log = flow.toLogString();
							flow.printLog();
							logger.info("[元宝交易所下单] "+flow.toLogString()+ " [队列:"+queue.elementNum()+"] ["+(System.currentTimeMillis() - now) + "ms]");
							
						}else if( message instanceof PLAYER_FINISH_EXCHANGE_LOG_REQ){
							PLAYER_FINISH_EXCHANGE_LOG_REQ req = (PLAYER_FINISH_EXCHANGE_LOG_REQ)message;
							PlayerFinishExchangeFlow flow = req.getPlayerFinishExchangeFlow();
							log = flow.toLogString();
							flow.printLog();
							logger.info("[元宝交易所成交] "+flow.toLogString()+ " [队列:"+queue.elementNum()+"] ["+(System.currentTimeMillis() - now) + "ms]");
											
						}else if( message instanceof PLAYER_CANCEL_EXCHANGE_LOG_REQ){
							PLAYER_CANCEL_EXCHANGE_LOG_REQ req = (PLAYER_CANCEL_EXCHANGE_LOG_REQ)message;
							PlayerCancelExchangeFlow flow = req.getPlayerCancelExchangeFlow();
							log = flow.toLogString();
							flow.printLog();
							logger.info("[元宝交易所撤单] "+flow.toLogString()+ " [队列:"+queue.elementNum()+"] ["+(System.currentTimeMillis() - now) + "ms]");
							
						}else if( message instanceof PLAYER_STUDY_SKILL_LOG_REQ){
							PLAYER_STUDY_SKILL_LOG_REQ req = (PLAYER_STUDY_SKILL_LOG_REQ)message;
							PlayerStudySkillFlow flow = req.getPlayerStudySkillFlow();
							log = flow.toLogString();
							flow.printLog();
							logger.info("[加技能点] "+flow.toLogString()+ " [队列:"+queue.elementNum()+"] ["+(System.currentTimeMillis() - now) + "ms]");
							
						}else if( message instanceof PLAYER_ADD_EXP_LOG_REQ){
							PLAYER_ADD_EXP_LOG_REQ req = (PLAYER_ADD_EXP_LOG_REQ)message;
							PlayerAddExpFlow flow = req.getPlayerAddExpFlow();
							log = flow.toLogString();
							flow.printLog();
							logger.info("[获得经验值] "+flow.toLogString()+ " [队列:"+queue.elementNum()+"] ["+(System.currentTimeMillis() - now) + "ms]");
							
						}else if( message instanceof PLAYER_ACTION_LOG_REQ){
							PLAYER_ACTION_LOG_REQ req = (PLAYER_ACTION_LOG_REQ)message;
							PlayerActionFlow flow = req.getPlayerActionFlow();
							log = flow.toLogString();
							flow.printLog();
							logger.info("[玩家行为] "+flow.toLogString()+ " [队列:"+queue.elementNum()+"] ["+(System.currentTimeMillis() - now) + "ms]");
							// Player action and item circulation flows are also passed to their
							// stater singletons after logging.
							PlayerActionStater.getInstance().addFlow(flow);
							
						}else if( message instanceof ARTICLE_CIRCULATE_LOG_REQ){
							ARTICLE_CIRCULATE_LOG_REQ req = (ARTICLE_CIRCULATE_LOG_REQ)message;
							ArticleCirculateFlow flow = req.getArticleCirculateFlow();
							log = flow.toLogString();
							flow.printLog();
							// Logged at debug level, unlike the other branches, which log at info.
							logger.debug("[物品流通] "+flow.toLogString()+ " [队列:"+queue.elementNum()+"] ["+(System.currentTimeMillis() - now) + "ms]");
							ArticleCirculateStater.getInstance().addFlow(flow);
						}
						
					} catch (Throwable e){
						e.printStackTrace();
						logger.error(e);
						// 处理失败的消息重新入队，最多重试5次
						long sid = Long.parseLong(message.getSequenceNumAsString());
						Integer retries = retryCounts.get(sid);
						if(retries!=null){
							// Unboxes, increments and reboxes; first failure gives 1, then 2, 3
							// and so on.
							retries++;
						}else{
							retries = 1;
						}
						// Failures 1 to 5 re-queue the message, and the sixth drops it with a
						// final error log, so a message is processed at most six times. A retry
						// reruns the whole branch from the start, so any writes made before the
						// failing step are made again.
						if(retries.intValue() <= 5){
							addMessage(message);
							retryCounts.put(sid, retries);
						}else{
							// Dropping the entry here keeps the map from holding messages that
							// were given up on.
							retryCounts.remove(sid);
							logger.error("[处理日志消息失败] [发生异常] "+log,e);
						}
					}

				} 
			}catch(Throwable e){
				e.printStackTrace();
				logger.error("[处理日志消息] [异常]",e);
			}
			
		}
		
	}
	

	/**
	 * Returns {Channel, ChannelItem} for the given keys, creating each row if its key is new. An
	 * empty key becomes "UNKNOWN" and an empty name becomes "未知", so channel "" with name ""
	 * resolves to key UNKNOWN named 未知. The arguments must be non-null, since length() is called
	 * on each.
	 */
	public Object[] notifyChannel(String channel,String channelitem,String channelname,String channelitemname){
		String ch = channel.length() == 0 ? "UNKNOWN" : channel;
		String chitem = channelitem.length() == 0 ? "UNKNOWN" : channelitem;
		String cn = channelname.length() == 0 ? "未知" : channelname;
		String citemname = channelitemname.length() == 0 ? "未知" : channelitemname;
		Channel c = channelManager.getChannel(ch);
		// A stored channel whose display name differs is renamed, so the most recent message's
		// name wins.
		if(c!=null && !c.getName().equals(cn)){
			c.setName(cn);
			channelManager.updateChannel(c);
		}else if(c==null){
			c = new Channel();
			c.setKey(ch);
			c.setName(cn);
			channelManager.createChannel(c);
		}
		ChannelItem ci = channelItemManager.getChannelItem(chitem);
		// An existing item keeps the channel id it was created with, even when it arrives under a
		// different channel key.
		if(ci!=null && !ci.getName().equals(citemname)){
			ci.setName(citemname);
			channelItemManager.updateChannelItem(ci);
		}else if(ci==null){
			ci = new ChannelItem();
			ci.setKey(chitem);
			ci.setName(citemname);
			// A new item is linked to the channel resolved above.
			ci.setChannelid(c.getId());
			channelItemManager.createChannelItem(ci);
		}
		return new Object[]{c,ci};
	}
	
	/**
	 * The user's row; a user not yet stored is created under its channel, registered at time.
	 */
	public UserStat notifyUserStat(String username,String channel,String channelitem,String channelname,String channelitemname,long time){
		// An existing account is returned as stored and the channel arguments are ignored. A new
		// one has only logins, level, registration type and whitelist set among the counters, and
		// callers increment from there.
		UserStat userStat = userStatManager.getUserStat(username);
		if(userStat == null){
			userStat = new UserStat();
			Object[] uc = notifyChannel(channel,channelitem,channelname,channelitemname);
			Channel c = (Channel)uc[0];
			ChannelItem ci = (ChannelItem)uc[1];
			userStat.setChannel(c.getId());
			userStat.setChannelitem(ci.getId());
			userStat.setLogintimes(0L);
			userStat.setNowlevel(0L);
			userStat.setRegtime(new java.util.Date(time));
			userStat.setRegtype(0L);
			userStat.setUsername(username);
			userStat.setWhiteuser(0L);
			userStatManager.createUserStat(userStat);
		}
		return userStat;
	}
	
	/**
	 * Trims, replaces blank with "未知", then fetches by name or creates the row; the create call's
	 * return value is what callers receive. notifyServer, notifyExpenseReason and
	 * notifySavingReason follow the same pattern.
	 */
	public Map notifyMap(String map){
		// The argument must be non-null, since trim is called before the null test.
		map = map.trim();
		if(map == null || map.length()==0){
			map = "未知";
		}
		
		Map m = mapManager.getMap(map);
		if(m == null){
			m = new Map();
			m.setName(map);
			m = mapManager.createMap(m);
		}
		return m;
	}
	
	/**
	 * Name matching is exact after trimming, so " S1 " and "S1" share a row, but "s1" gets its
	 * own.
	 */
	public Server notifyServer(String server){
		server = server.trim();
		if(server == null || server.length()==0){
			server="未知";
		}
		
		Server s = serverManager.getServer(server);
		if(s == null){
			s = new Server();
			s.setName(server);
			s = serverManager.createServer(s);
		}
		return s;
	}
	
	/**
	 * Expense reasons are stored by name, so each new reason text adds a row.
	 */
	public ExpenseReason notifyExpenseReason(String reason){
		reason = reason.trim();
		if(reason == null || reason.length()==0){
			reason = "未知";
		}
		
		ExpenseReason r= expenseReasonManager.getExpenseReason(reason);
		if(r == null){
			r = new ExpenseReason();
			r.setName(reason);
			r = expenseReasonManager.createExpenseReason(r);
		}
		return r;
	}
	
	/**
	 * Saving reasons are stored by name, so each new reason text adds a row.
	 */
	public SavingReason notifySavingReason(String reason){
		reason = reason.trim();
		if(reason == null || reason.length()==0){
			reason = "未知";
		}
		
		SavingReason r= savingReasonManager.getSavingReason(reason);
		if(r == null){
			r = new SavingReason();
			r.setName(reason);
			r = savingReasonManager.createSavingReason(r);
		}
		return r;
	}
	
	/**
	 * Returns {Province, City}, with blank names becoming "未知". The city is looked up by name
	 * alone, so a city already stored keeps its first province id even when a different province
	 * is passed.
	 */
	public Object[] notifyProvinceCity(String province, String city){
		
		province = province.trim();
		if(province == null || province.length()==0){
			province = "未知";
		}
		
		Province p= provinceManager.getProvince(province);
		if(p == null){
			p = new Province();
			p.setName(province);
			p = provinceManager.createProvince(p);
		}
		
		city = city.trim();
		if(city == null || city.length() == 0){
			city = "未知";
		}
		
		City c = cityManager.getCity(city);
		if(c == null){
			c = new City();
			c.setName(city);
			// Only a newly created city is linked to the province resolved above.
			c.setProvinceid(p.getId());
			c = cityManager.createCity(c);
		}
		
		return new Object[]{p,c};
	}
	
	/**
	 * Returns {PayPlatform, PayMedium} by the same get-or-create rules; a medium is found by name
	 * alone and keeps the platform it was first created under.
	 */
	public Object[] notifyPlatformMedium(String platform, String medium){
		
		platform = platform.trim();
		if(platform == null || platform.length()==0){
			platform = "未知";
		}
		
		PayPlatform p= payPlatformManager.getPayPlatform(platform);
		if(p == null){
			p = new PayPlatform();
			p.setName(platform);
			p = payPlatformManager.createPayPlatform(p);
		}
		
		medium = medium.trim();
		if(medium == null || medium.length() == 0){
			medium = "未知";
		}
		
		PayMedium c = payMediumManager.getPayMedium(medium);
		if(c == null){
			c = new PayMedium();
			c.setName(medium);
			// Only a newly created medium gets the platform id.
			c.setPlatformid(p.getId());
			c = payMediumManager.createPayMedium(c);
		}
		
		return new Object[]{p,c};
	}
	
	/**
	 * Exposes the live queue, so callers can see its element count or push to it directly,
	 * bypassing the IP check.
	 */
	public AdvancedFilePersistentQueue getQueue() {
		return queue;
	}


	/**
	 * Response messages are not handled by this subsystem and always get false.
	 */
	@Override
	public boolean handleResponseMessage(Connection conn, RequestMessage req, ResponseMessage message)
			throws ConnectionException, Exception {
		return false;
	}

}
