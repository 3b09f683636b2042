/*
 * Collects article-recycle flow records in a file-backed persistent queue and aggregates them into
 * monthly statistics on a background thread. Callers set the queue path, call initialize to build
 * the queue and start the worker, then push flows with addFlow; the static instance is published
 * at the end of initialize. The worker drains up to 100 flows per pass, turns each into a row of
 * dimension values plus a count, and hands the whole batch to one shared ArticleRecycleProject
 * update. Success, total and failed counters accumulate across batches and appear in each per-flow
 * result log line.
 */
package com.brivavex.stat;

import com.brivavex.stat.core.ArticleDimension;
import com.brivavex.stat.core.ArticleLevelDimension;
import com.brivavex.stat.core.ArticleRecycleProject;
import com.brivavex.stat.core.ArticleRecycleReasonDimension;
import com.brivavex.stat.core.ArticleRecycleStatData;
import com.brivavex.stat.core.BindDimension;
import com.brivavex.stat.core.CareerDimension;
import com.brivavex.stat.core.ColorDimension;
import com.brivavex.stat.core.Date2Dimension;
import com.brivavex.stat.core.LevelRangeDimension;
import com.brivavex.stat.core.MapDimension;
import com.brivavex.stat.core.MaterialDimension;
import com.brivavex.stat.core.PlayerLevelDimension;
import com.brivavex.stat.core.PolcampDimension;
import com.brivavex.stat.core.ServerDimension;
import com.brivavex.stat.core.SortDimension;
import com.brivavex.stat.core.TotalSavingDimension;
import com.brivavex.stat.core.UserDimension;
import com.brivavex.stat.model.ArticleRecycleFlow;
import com.brivavex.tools.queue.AdvancedFilePersistentQueue;
import com.brivavex.tools.statistics.Dimension;
import com.brivavex.tools.statistics.depot.DepotRowData;
import com.brivavex.tools.text.DateUtil;
import com.brivavex.tools.text.FileUtils;
import com.brivavex.tools.text.StringUtil;

import java.io.File;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ArticleRecycleStater implements Runnable {
	private static Log log = LogFactory.getLog(ArticleRecycleStater.class.getName());

	private String name = "ArticleRecycleStater";
	private Thread thread;
	private int total = 0;
	private int success = 0;
	private int failed = 0;
	/**
	 * Checked by the worker loop on each pass; volatile so that a stop issued from another thread
	 * is seen without locking.
	 */
	private volatile boolean running = false;
	
	/**
	 * Assigned only at the end of initialize, so getInstance returns null until some instance has
	 * been initialized.
	 */
	protected static ArticleRecycleStater self;

	/**
	 * 队列文件(绝对地址)
	 */
	protected String queueFile;

	/**
	 * 队列对象
	 */
	protected AdvancedFilePersistentQueue queue;
	
	public static ArticleRecycleStater getInstance() {
		return self;
	}

	/**
	 * setQueueFile must be called first, because both the folder check and the queue constructor
	 * use queueFile. The worker thread is started before self is assigned.
	 */
	public void initialize(){
		//检查队列目录是否存在
		FileUtils.chkFolder(queueFile);
		queue = new AdvancedFilePersistentQueue(new File(queueFile),1000,1024*1024*64);
		
		start();
		
		self = this;
		System.out.println("[" + this.getClass().getName() + "] [initialized]");
		log.info("[" + this.getClass().getName() + "] [initialized]");

	}
	
	public void setQueueFile(String queueFile) {
		this.queueFile = queueFile;
	}

	public AdvancedFilePersistentQueue getQueue(){
		return this.queue;
	}
	
	/**
	 * Only enqueues; the worker thread does the statistics work later. The logged element count is
	 * read after the push, so it includes this flow. Calling this before initialize leaves queue
	 * null and fails.
	 */
	public void addFlow(ArticleRecycleFlow flow){
		queue.push(flow);
		log.info("[add] [" + flow.getUsername() + "] [" + flow.getCount() + "] {" + flow.toLogString() + "} [" + queue.elementNum() + "]");
	}
	
	/**
	 * Each call starts a new thread and overwrites the stored reference, so stop interrupts only
	 * the most recently started one.
	 */
	public void start(){
		running = true;
		Thread t = new Thread(this,name);
		t.start();
		thread = t;
		log.info("[start] [" + name + "]");
	}
	
	/**
	 * Clearing the flag ends the loop at its next check. The interrupt cuts short a 5-second idle
	 * sleep; its InterruptedException lands in the generic handler, which waits 100 ms, logs, and
	 * then sees running as false.
	 */
	public void stop(){
		running = false;
		thread.interrupt();
		
	}

	public void run(){
		while(running){
			try{
				java.util.ArrayList<ArticleRecycleFlow> al = new java.util.ArrayList<ArticleRecycleFlow>(); 
				// Drains at most 100 flows per pass. A null pop also ends the drain early, so a
				// batch can be smaller than the queue length.
				while(!queue.isEmpty()){
					ArticleRecycleFlow flow = (ArticleRecycleFlow)queue.pop();
					if(flow == null) break;
					al.add(flow);
					if(al.size() >= 100) break;
				}
				// An empty batch means nothing was queued, so the thread idles 5 seconds before
				// polling again; flows added meanwhile wait up to that long.
				if(al.size() > 0){
					addMultiFlowToDatabase(al.toArray(new ArticleRecycleFlow[0]));
				}else{
					Thread.sleep(5000);
				}
				
			}catch(Exception e){
				// A short pause keeps a pass that keeps failing from spinning the CPU; the
				// interrupt from stop also arrives here.
				try{
					Thread.sleep(100);
				}catch(InterruptedException e1){
					e1.printStackTrace();
				}
				e.printStackTrace();
				log.error("[物品回收入库] [异常]", e);
			}
		}
		running = false;
		log.info("[end] [" + name + "]");
	}

	private void addToDatabase(ArticleRecycleFlow flow) throws Exception{
		total ++;
	
		long now = System.currentTimeMillis();
		
		Date2Dimension ddm = new Date2Dimension();
		Date time = new Date(flow.getCreatetime());
		ddm.setValue("month",DateUtil.formatDate(time,"yyyyMM"));
		ddm.setValue("day",DateUtil.formatDate(time,"dd"));
		ddm.setValue("hour",DateUtil.formatDate(time,"HH"));
		
		UserDimension udm = new UserDimension();
		udm.setValue("puser",flow.getUsername());
		udm.setValue("player",(flow.getPlayername().length()==0?"未知":flow.getPlayername()));
		
		PlayerLevelDimension pldm = new PlayerLevelDimension();
		pldm.setValue("plevel",String.valueOf(flow.getNowlevel()));

		ServerDimension sdm = new ServerDimension();
		sdm.setValue("server", flow.getServer().length()==0?"未知":flow.getServer());
		
		CareerDimension cdm = new CareerDimension();
		cdm.setValue("career",flow.getCareer().length()==0?"未知":flow.getCareer());
		
		PolcampDimension pdm = new PolcampDimension();
		pdm.setValue("polcamp",flow.getPolcamp().length()==0?"未知":flow.getPolcamp());
		
		MapDimension mdm = new MapDimension();
		mdm.setValue("map",flow.getMap().length()==0?"未知":flow.getMap());
		
		ArticleDimension odm = new ArticleDimension();
		odm.setValue("articlename",flow.getArticlename());
		
		SortDimension sortdm = new SortDimension();
		sortdm.setValue("sort",flow.getSort().length()==0?"未知":flow.getSort());
		sortdm.setValue("subsort",flow.getSubsort().length()==0?"未知":flow.getSubsort());
		
		ColorDimension ccdm = new ColorDimension();
		ccdm.setValue("color", flow.getColor().length()==0?"未知":flow.getColor());
		
		ArticleRecycleReasonDimension etdm = new ArticleRecycleReasonDimension();
		etdm.setValue("reason",flow.getRecyclereason());
		
		ArticleLevelDimension aldm = new ArticleLevelDimension();
		aldm.setValue("articlelevel", String.valueOf(flow.getLevel()));
		
		MaterialDimension mtdm = new MaterialDimension();
		mtdm.setValue("material",flow.getMaterial());
		
		TotalSavingDimension tsd = new TotalSavingDimension();
		String totalSaving = StringUtil.formatNum(flow.getTotalSaving()/100,4);
		tsd.setValue("totalsaving",totalSaving);
		
		LevelRangeDimension lrd = new LevelRangeDimension();
		int levelr = flow.getNowlevel()/10;
		lrd.setValue("levelrange",String.valueOf(levelr));

		ArticleRecycleStatData sdata = new ArticleRecycleStatData();
		sdata.setValue("count",flow.getCount());
			
		ArticleRecycleProject project = new ArticleRecycleProject();
		try{
			project.update(DateUtil.formatDate(time,"yyyyMM"),new Dimension[]{ddm,udm,pldm,lrd,sdm,cdm,pdm,mdm,mtdm,odm,sortdm,ccdm,etdm,aldm,tsd},sdata);
			success ++;
			long elapsed = System.currentTimeMillis()- now;
			String elapsedText = StringUtil.addcommas(elapsed);
			for(int i = elapsedText.length(); i < 7; i++){
				elapsedText+=" ";
			}
			
			log.info("[物品回收统计] [成功] "+flow.toLogString()+" [成功/总计/失败:" + success + "/" + total + "/" + failed + "] [剩余:"+queue.elementNum()+"]");
			
		}catch(Exception e){
			failed ++;
			log.error("[物品回收统计] [失败] "+flow.toLogString()+"[成功/总计/失败:" + success + "/" + total + "/" + failed + "] [剩余:"+queue.elementNum()+"]", e);
			e.printStackTrace();
		}
	}

	/**
	 * One project instance is reused for every batch; within this class only the worker thread's
	 * batch write uses it.
	 */
	ArticleRecycleProject project = new ArticleRecycleProject();
	/**
	 * Builds one DepotRowData per flow and writes all rows in a single update, so success or
	 * failure is counted for the whole batch: a batch of 40 that fails adds 40 to failed.
	 */
	private void addMultiFlowToDatabase(ArticleRecycleFlow[] flows) throws Exception{
		
		long now = System.currentTimeMillis();
		
		java.util.ArrayList<DepotRowData> al = new java.util.ArrayList<DepotRowData>();
		java.util.ArrayList<ArticleRecycleFlow> al2 = new java.util.ArrayList<ArticleRecycleFlow>();
		for(int i = 0; i < flows.length; i++){
			ArticleRecycleFlow flow = flows[i];
			// total counts a flow as soon as it is converted, before the outcome of the write is
			// known.
			total ++;
			
			Date2Dimension ddm = new Date2Dimension();
			Date time = new Date(flow.getCreatetime());
			// Month, day and hour all come from the flow's creation time; the same yyyyMM string
			// also becomes the row's yearMonth below.
			ddm.setValue("month",DateUtil.formatDate(time,"yyyyMM"));
			ddm.setValue("day",DateUtil.formatDate(time,"dd"));
			ddm.setValue("hour",DateUtil.formatDate(time,"HH"));
			
			UserDimension udm = new UserDimension();
			udm.setValue("puser",flow.getUsername());
			// Empty player, server, career, camp, map, sort, subsort and color values are replaced
			// by the fixed label 未知 so they group together; username, article name, reason and
			// material go in unchanged.
			udm.setValue("player",(flow.getPlayername().length()==0?"未知":flow.getPlayername()));
			
			PlayerLevelDimension pldm = new PlayerLevelDimension();
			pldm.setValue("plevel",String.valueOf(flow.getNowlevel()));

			ServerDimension sdm = new ServerDimension();
			sdm.setValue("server", flow.getServer().length()==0?"未知":flow.getServer());
			
			CareerDimension cdm = new CareerDimension();
			cdm.setValue("career",flow.getCareer().length()==0?"未知":flow.getCareer());
			
			PolcampDimension pdm = new PolcampDimension();
			pdm.setValue("polcamp",flow.getPolcamp().length()==0?"未知":flow.getPolcamp());
			
			MapDimension mdm = new MapDimension();
			mdm.setValue("map",flow.getMap().length()==0?"未知":flow.getMap());
			
			ArticleDimension odm = new ArticleDimension();
			odm.setValue("articlename",flow.getArticlename());
			
			SortDimension sortdm = new SortDimension();
			sortdm.setValue("sort",flow.getSort().length()==0?"未知":flow.getSort());
			sortdm.setValue("subsort",flow.getSubsort().length()==0?"未知":flow.getSubsort());
			
			ColorDimension ccdm = new ColorDimension();
			ccdm.setValue("color", flow.getColor().length()==0?"未知":flow.getColor());
			
			ArticleRecycleReasonDimension etdm = new ArticleRecycleReasonDimension();
			etdm.setValue("reason",flow.getRecyclereason());
			
			ArticleLevelDimension aldm = new ArticleLevelDimension();
			aldm.setValue("articlelevel", String.valueOf(flow.getLevel()));

			MaterialDimension mtdm = new MaterialDimension();
			mtdm.setValue("material",flow.getMaterial());
			
			TotalSavingDimension tsd = new TotalSavingDimension();
			String totalSaving = StringUtil.formatNum(flow.getTotalSaving()/100,4);
			tsd.setValue("totalsaving",totalSaving);
			
			LevelRangeDimension lrd = new LevelRangeDimension();
			// The level range is the tens bucket of the current level: level 37 gives 3, and level
			// 9 gives 0.
			int levelr = flow.getNowlevel()/10;
			lrd.setValue("levelrange",String.valueOf(levelr));
			
			BindDimension bd = new BindDimension();
			// Concatenating with an empty string turns the boolean into "true" or "false". This
			// bind dimension is added only on this batch path, as the sixteenth and last dimension
			// of the row.
			bd.setValue("bind", ""+flow.isIsBind());

			ArticleRecycleStatData sdata = new ArticleRecycleStatData();
			sdata.setValue("count",flow.getCount());
				
			DepotRowData row = new DepotRowData();
			row.ds = new Dimension[]{ddm,udm,pldm,lrd,sdm,cdm,pdm,mdm,mtdm,odm,sortdm,ccdm,etdm,aldm,tsd,bd};
			row.yearMonth = DateUtil.formatDate(time,"yyyyMM");
			row.data = sdata;
			
			al.add(row);
			// al and al2 are filled in step, so index i in one matches the flow at index i in the
			// other for the per-flow logs below.
			al2.add(flow);
		}
		
		try{
			project.update(al.toArray(new DepotRowData[0]));
			success += al.size();
			
			long elapsed = System.currentTimeMillis() - now;
			// Pads the elapsed text with spaces to at least 7 characters so that log columns line
			// up: "42" gets five trailing spaces.
			String elapsedText = StringUtil.addcommas(elapsed);
			for(int i = elapsedText.length(); i < 7; i++){
				elapsedText+=" ";
			}
			
			for(int i = 0; i < al.size(); i++){
				ArticleRecycleFlow flow = al2.get(i);
				log.info("[物品回收统计] [成功] ["+elapsedText+"ms] "+flow.toLogString()+" [成功/总计/失败:" + success + "/" + total + "/" + failed + "] [剩余:"+queue.elementNum()+"]");
			}
			
		}catch(Exception e){
			// Every row in the batch is counted as failed and logged with the same exception; the
			// flows already popped are not pushed back onto the queue here.
			failed += al.size();
			
			long elapsed = System.currentTimeMillis() - now;
			String elapsedText = StringUtil.addcommas(elapsed);
			for(int i = elapsedText.length(); i < 7; i++){
				elapsedText+=" ";
			}
			
			for(int i = 0; i < al.size(); i++){
				ArticleRecycleFlow flow = al2.get(i);
				log.error("[物品回收统计] [失败] ["+elapsedText+"ms] "+flow.toLogString()+"[成功/总计/失败:" + success + "/" + total + "/" + failed + "] [剩余:"+queue.elementNum()+"]", e);
			}
			
		}
	}
		

	public String getName() {
		return name;
	}

	public Thread getThread() {
		return thread;
	}

	/**
	 * Replaces the reference that stop interrupts; it does not start or stop any thread.
	 */
	public void setThread(Thread thread) {
		this.thread = thread;
	}

	public boolean isRunning() {
		return running;
	}

	/**
	 * Setting false ends the loop at its next check without interrupting a sleep, so the exit can
	 * lag by up to 5 seconds.
	 */
	public void setRunning(boolean running) {
		this.running = running;
	}


	public void setName(String name) {
		this.name = name;
	}
}
