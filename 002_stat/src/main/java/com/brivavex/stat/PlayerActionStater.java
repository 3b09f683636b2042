/*
 * Buffers player action flows in a file-backed persistent queue and drains them on a background
 * thread into a statistics depot. Callers set the queue file, then call initialize, which opens
 * the queue, starts the worker thread and publishes the instance through getInstance; addFlow
 * needs the queue to exist, so it can only be used after that. The worker's run loop pops up to
 * 500 flows at a time, turns each into a dimension row in addMultiFlowToDatabase and hands the
 * batch to the shared PlayerActionProject, keeping total, success and failed counters. When the
 * queue is empty or insertToDB is off, the loop sleeps a second and checks again.
 */
package com.brivavex.stat;

import com.brivavex.stat.core.ActionDimension;
import com.brivavex.stat.core.CareerDimension;
import com.brivavex.stat.core.ChannelDimension;
import com.brivavex.stat.core.ChannelKeyDimension;
import com.brivavex.stat.core.Date2Dimension;
import com.brivavex.stat.core.DateDimension;
import com.brivavex.stat.core.LevelRangeDimension;
import com.brivavex.stat.core.MapDimension;
import com.brivavex.stat.core.PlayerActionProject;
import com.brivavex.stat.core.PlayerActionStatData;
import com.brivavex.stat.core.PlayerLevelDimension;
import com.brivavex.stat.core.PolcampDimension;
import com.brivavex.stat.core.ServerDimension;
import com.brivavex.stat.core.TimeDimension;
import com.brivavex.stat.core.UserDimension;
import com.brivavex.stat.model.PlayerActionFlow;
import com.brivavex.tools.cache.Cacheable;
import com.brivavex.tools.cache.LruMapCache;
import com.brivavex.tools.queue.AdvancedFilePersistentQueue;
import com.brivavex.tools.statistics.Dimension;
import com.brivavex.tools.statistics.depot.DepotRowData;
import com.brivavex.tools.text.DateUtil;
import com.brivavex.tools.text.FileUtils;
import com.brivavex.tools.text.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PlayerActionStater implements Runnable {
	
	private static Log log = LogFactory.getLog(PlayerActionStater.class.getName());
	private String name = "PlayerActionStater";
	private Thread thread;
	
	/**
	 * total grows once per flow converted; success and failed grow by the size of each batch,
	 * depending on whether its update call threw.
	 */
	private int total = 0;
	private int success = 0;
	private int failed = 0;
	/**
	 * Volatile so that a stop() called from another thread is seen by the worker's while
	 * condition.
	 */
	private volatile boolean running = false;
	
	/**
	 * The second argument works out to 12 * 3,600 * 1,000 = 43,200,000 ms, which is twelve hours.
	 */
	public LruMapCache queryResultCache = new LruMapCache(1024,12 * 3600 * 1000L);
	
	/**
	 * Wraps a query result with its query time and cost; getSize reports 1 whatever the result
	 * holds, so each entry weighs the same in the cache.
	 */
	public static class QueryResult implements Cacheable
	{
		public Object result;
		public long queryTime;
		public long costTime;
		
		public QueryResult(Object result,long queryTime,long costTime)
		{
			this.result = result;
			this.queryTime = queryTime;
			this.costTime = costTime;
		}

		public int getSize() {
			return 1;
		}
	}
	
	private boolean enableQueryResultCache = true;

	public boolean isEnableQueryResultCache() {
		return enableQueryResultCache;
	}

	public void setEnableQueryResultCache(boolean enableQueryResultCache) {
		this.enableQueryResultCache = enableQueryResultCache;
	}

	/**
	 * Gates draining in run: while false, flows stay in the queue and the worker just sleeps
	 * between checks.
	 */
	private boolean insertToDB = true;
	protected static PlayerActionStater self;	
	
	protected String queueFile;
	protected AdvancedFilePersistentQueue queue;
	
	
	public boolean isInsertToDB() {
		return insertToDB;
	}

	public void setInsertToDB(boolean insertToDB) {
		this.insertToDB = insertToDB;
	}
	
	PlayerActionProject project = new PlayerActionProject();

	public static PlayerActionStater getInstance()
	{
		return self;
	}
	
	/**
	 * queueFile must be set beforehand; its folder is checked before the queue is opened. The
	 * worker starts before self is assigned, and the size limit passed is 64*1024*1024 =
	 * 67,108,864 bytes.
	 */
	public void initialize()
	{
		FileUtils.chkFolder(queueFile);
		this.queue = new AdvancedFilePersistentQueue(new File(queueFile) , 1000, 64*1024*1024L);
		start();
		self = this;
		System.out.println("[" + this.getClass().getName() + "] [initialized]");
		log.info("[" + this.getClass().getName() + "] [initialized]");
	}

	public void setQueueFile(String queueFile) {
		this.queueFile = queueFile;
	}
	

	public AdvancedFilePersistentQueue getQueue() {
		return queue;
	}

	/**
	 * getActiontype must not be null, since equals is called on it. A flow the queue refuses is
	 * logged at warn level and dropped, with no retry.
	 */
	public void addFlow(PlayerActionFlow flow)
	{
		// skill-use flows are only recorded for players below level 20
		if(flow.getActiontype().equals(PlayerActionFlow.行为类型_技能使用) && flow.getNowlevel() >= 20)
		{
			return;
		}
		boolean b = queue.push(flow);
		if(b)
		{
			if(log.isDebugEnabled()) 
			{
				log.debug("[add] [succ] [" + flow.getUsername() + "] [" + flow.getAmount() + "] {" + flow.toLogString() + "} ["+queue.elementNum()+"]");
			}
		}
		else
		{
			log.warn("[add] [fail] [" + flow.getUsername() + "] [" + flow.getAmount() + "] {" + flow.toLogString() + "} ["+queue.elementNum()+"]");
		}
	}
	
	/**
	 * Each call creates a new thread; the thread field keeps only the latest one.
	 */
	public void start()
	{
		running = true;
		Thread t = new Thread(this,name);
		thread = t;
		t.start();
		log.info("[start] ["+name+"]");
		
	}
	
	/**
	 * Interrupting wakes the worker from its one-second sleep; the InterruptedException lands in
	 * run's catch, and the loop then sees running is false and exits.
	 */
	public void stop()
	{
		running = false;
		thread.interrupt();
	}
	
	public void run() {
		while(running){
			try {
				ArrayList<PlayerActionFlow> al = new ArrayList();
				// Draining stops when the queue empties, insertToDB turns false, pop returns null,
				// or 500 flows are gathered, so one batch never exceeds 500 rows.
				while(!queue.isEmpty() && insertToDB) {
					PlayerActionFlow flow = (PlayerActionFlow)queue.pop();
					if(flow == null)
						break;
					
					al.add(flow);
					if(al.size() >= 500)break;
				}
				
				
				// Sleeping only when nothing was popped keeps a busy queue flowing with no pause
				// while an idle one is polled once a second.
				if(al.size() > 0)
					addMultiFlowToDatabase(al.toArray(new PlayerActionFlow[0]));
				else
					Thread.sleep(1000L);
				
			} catch (Exception e) {
				
				// Update failures are handled inside addMultiFlowToDatabase, so this catches
				// conversion errors or the interrupt; flows already popped into al are not pushed
				// back.
				e.printStackTrace();
				log.error("[玩家行为] [异常]",e);
			}
		}
		
		running = false;
		log.info("[end] ["+name+"]");
		
	}
	
	/**
	 * Builds one DepotRowData per flow, then sends the whole array in a single update, so the
	 * batch succeeds or fails as a unit.
	 */
	private void addMultiFlowToDatabase(PlayerActionFlow[] flows) throws Exception
	{
		long now = System.currentTimeMillis();
		ArrayList<DepotRowData> al = new ArrayList();
		ArrayList<PlayerActionFlow> al2 = new ArrayList();
		for(int i = 0; i < flows.length; i++) {
			
			PlayerActionFlow flow = flows[i];
			
			// Counted before conversion, so total also includes flows whose conversion throws.
			total++;

			// Carries month, day and hour only; minute-level time is not part of these rows.
			Date2Dimension ddm = new Date2Dimension();
			Date time = new Date(flow.getTime());
			ddm.setValue("month", DateUtil.formatDate(time, "yyyyMM"));
			ddm.setValue("day", DateUtil.formatDate(time, "dd"));
			ddm.setValue("hour", DateUtil.formatDate(time, "HH"));
			
			UserDimension udm = new UserDimension();
			udm.setValue("puser", flow.getUsername());
			// An empty name becomes the placeholder "未知"; this and the checks below call length(),
			// so a null field throws instead.
			udm.setValue("player", flow.getPlayername().length() == 0 ? "未知" : flow.getPlayername());
			
			PlayerLevelDimension pldm = new PlayerLevelDimension();
			pldm.setValue("plevel", String.valueOf(flow.getNowlevel()));
			
			ServerDimension sdm = new ServerDimension();
			sdm.setValue("server", flow.getServer().length() == 0 ? "未知" : flow.getServer());
			
			CareerDimension cdm = new CareerDimension();
			cdm.setValue("career", flow.getCareer().length() == 0 ? "未知" : flow.getCareer());
			
			PolcampDimension pdm = new PolcampDimension();
			pdm.setValue("polcamp", flow.getPolcamp().length() == 0 ? "未知" : flow.getPolcamp());
			
			MapDimension mdm = new MapDimension();
			mdm.setValue("map", flow.getMap().length() == 0 ? "未知" : flow.getMap());
			
			ChannelDimension chdm = new ChannelDimension();
			chdm.setValue("channel", flow.getChannelname().length() == 0 ? "未知" : flow.getChannelname());
			chdm.setValue("channelitem", flow.getChannelitemname().length() == 0 ? "未知" : flow.getChannelitemname());
			
			ChannelKeyDimension chkdm = new ChannelKeyDimension();
			chkdm.setValue("channelkey", flow.getChannel().length() == 0 ? "未知" : flow.getChannel());
			chkdm.setValue("channelitemkey", flow.getChannelitem().length() == 0 ? "未知" : flow.getChannelitem());
			
			ActionDimension acdm = new ActionDimension();
			acdm.setValue("actiontype", flow.getActiontype().length() == 0 ? "未知" : flow.getActiontype());
			String actionname = flow.getActionname().length() == 0 ? "未知" : flow.getActionname();
			// Caps the action name at 20 characters: a 25-character name keeps characters 0 to 19.
			if(actionname.length() > 20){
				actionname = actionname.substring(0,20);
			}
			acdm.setValue("actionname", actionname);
			
			LevelRangeDimension lrd = new LevelRangeDimension();
			// Integer division buckets levels by tens: level 37 gives "3", level 9 gives "0".
			int levelr = flow.getNowlevel()/10;
			lrd.setValue("levelrange", String.valueOf(levelr));
			
			PlayerActionStatData sdata = new PlayerActionStatData();
			// count is 1 and amount is the flow's amount, so summing rows gives both the number of
			// actions and their total amount.
			sdata.setValue("count", 1);
			sdata.setValue("amount", flow.getAmount());
			
			DepotRowData row = new DepotRowData();
			row.ds = new Dimension[]{ddm,udm,pldm,lrd,sdm,cdm,pdm,mdm,chdm,chkdm,acdm};
			// The month partition comes from the flow's own time, not the time it is written, so
			// late flows land in their original month.
			row.yearMonth = DateUtil.formatDate(time, "yyyyMM");
			row.data = sdata;
			
			al.add(row);
			// al2 runs parallel to al by index so that log lines can print the flow behind each
			// row.
			al2.add(flow);
		}
		try {
			
			this.project.update(al.toArray(new DepotRowData[0]));
			
			success += al.size();
			
			long elapsed = System.currentTimeMillis() - now;
			String elapsedText = StringUtil.addcommas(elapsed);
			// Pads the elapsed text with trailing spaces to at least 7 characters; a 5-character
			// text gets two spaces.
			for(int i = elapsedText.length(); i < 7; i++) {
				elapsedText = elapsedText + " ";
			}
			// At debug level every flow gets its own line; otherwise one info line sums up the
			// batch.
			if(log.isDebugEnabled()) 
			{
				for(int i = 0; i < al.size(); i++) 
				{
					PlayerActionFlow flow = al2.get(i);
					log.debug("[玩家行为] [成功] [" + elapsedText + "ms] " + flow.toLogString() + " [成功/总计/失败:"+success+"/"+total+"/"+failed+"] [剩余:"+queue.elementNum()+"]");
				}
			} else if(log.isInfoEnabled()) 
			{
				log.info("[玩家行为] [成功] [" + elapsedText + "ms] [" + al.size() + "条] [成功/总计/失败:"+success+"/"+total+"/"+failed+"] [剩余:"+queue.elementNum()+"]");
			}
		} catch (Exception e) {
			
			// The whole batch counts as failed, and each flow is logged with the same exception;
			// none are re-queued.
			failed += al.size();
			
			long elapsed = System.currentTimeMillis() - now;
			String elapsedText = StringUtil.addcommas(elapsed);
			for(int i = elapsedText.length(); i < 7; i++) {
				elapsedText = elapsedText + " ";
			}
			for(int i = 0; i < al.size(); i++) 
			{
				PlayerActionFlow flow = al2.get(i);
				log.error("[玩家行为] [失败] [" + elapsedText + "ms] " + flow.toLogString() + "[成功/总计/失败:"+success+"/"+total+"/"+failed+"] [剩余:"+queue.elementNum()+"]",e);
			}
		}
	}
	
	/**
	 * Single-flow variant: it skips every skill-use flow at any level, adds a minute value and a
	 * full "yyyyMMdd HH:mm:ss" TimeDimension for 12 dimensions, keeps the action name untruncated,
	 * and writes through its own new PlayerActionProject, not the shared one.
	 */
	private void addToDatabase(PlayerActionFlow flow) throws Exception
	{
		if(flow.getActiontype().equals(PlayerActionFlow.行为类型_技能使用))
		{
			return;
		}
		total++;
		long now = System.currentTimeMillis();
		DateDimension ddm = new DateDimension();
		
		Date time = new Date(flow.getTime());
		ddm.setValue("month", DateUtil.formatDate(time, "yyyyMM"));
		ddm.setValue("day", DateUtil.formatDate(time, "dd"));
		ddm.setValue("hour", DateUtil.formatDate(time, "HH"));
		ddm.setValue("minute", DateUtil.formatDate(time, "mm"));
		
		UserDimension udm = new UserDimension();
		udm.setValue("puser", flow.getUsername());
		udm.setValue("player", flow.getPlayername().length() == 0 ? "未知" : flow.getPlayername());
		
		PlayerLevelDimension pldm = new PlayerLevelDimension();
		pldm.setValue("plevel", String.valueOf(flow.getNowlevel()));
		
		ServerDimension sdm = new ServerDimension();
		sdm.setValue("server", flow.getServer().length() == 0 ? "未知" : flow.getServer());
		
		CareerDimension cdm = new CareerDimension();
		cdm.setValue("career", flow.getCareer().length() == 0 ? "未知" : flow.getCareer());
		
		PolcampDimension pdm = new PolcampDimension();
		pdm.setValue("polcamp", flow.getPolcamp().length() == 0 ? "未知" : flow.getPolcamp());
		
		MapDimension mdm = new MapDimension();
		mdm.setValue("map", flow.getMap().length() == 0 ? "未知" : flow.getMap());
		
		ChannelDimension chdm = new ChannelDimension();
		chdm.setValue("channel", flow.getChannelname().length() == 0 ? "未知" : flow.getChannelname());
		chdm.setValue("channelitem", flow.getChannelitemname().length() == 0 ? "未知" : flow.getChannelitemname());
		
		ChannelKeyDimension chkdm = new ChannelKeyDimension();
		chkdm.setValue("channelkey", flow.getChannel().length() == 0 ? "未知" : flow.getChannel());
		chkdm.setValue("channelitemkey", flow.getChannelitem().length() == 0 ? "未知" : flow.getChannelitem());
		
		TimeDimension tdm = new TimeDimension();
		tdm.setValue("ptime",DateUtil.formatDate(time, "yyyyMMdd HH:mm:ss"));
		
		ActionDimension acdm = new ActionDimension();
		acdm.setValue("actiontype", flow.getActiontype().length() == 0 ? "未知" : flow.getActiontype());
		acdm.setValue("actionname", flow.getActionname().length() == 0 ? "未知" : flow.getActionname());
		
		LevelRangeDimension lrd = new LevelRangeDimension();
		int levelr = flow.getNowlevel()/10;
		lrd.setValue("levelrange", String.valueOf(levelr));
		
		PlayerActionStatData sdata = new PlayerActionStatData();
		sdata.setValue("count", 1);
		sdata.setValue("amount", flow.getAmount());
		
		PlayerActionProject project = new PlayerActionProject();
		try {
			project.update(DateUtil.formatDate(time, "yyyyMM"),
					new Dimension[]{ddm,udm,pldm,lrd,sdm,cdm,pdm,mdm,chdm,chkdm,tdm,acdm},
					sdata);
			// Counters move by one per flow here, unlike the batch path.
			success++;
			long elapsed = System.currentTimeMillis() - now;
			String elapsedText = StringUtil.addcommas(elapsed);
			for(int i = elapsedText.length(); i < 7; i++) {
				elapsedText = elapsedText + " ";
			}
			log.info("[玩家行为] [成功] " + flow.toLogString() + " [成功/总计/失败:"+success+"/"+total+"/"+failed+"] [剩余:"+queue.elementNum()+"]");
		} catch (Exception e) {
			failed++;
			log.error("[玩家行为] [失败] " + flow.toLogString() + "[成功/总计/失败:"+success+"/"+total+"/"+failed+"] [剩余:"+queue.elementNum()+"]",e);
			e.printStackTrace();
		}
	}

	public String getName() {
		return name;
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

	/**
	 * The name is read when start() creates the thread, so a change takes effect only for threads
	 * started after it.
	 */
	public void setName(String name) {
		this.name = name;
	}
	
	
}
