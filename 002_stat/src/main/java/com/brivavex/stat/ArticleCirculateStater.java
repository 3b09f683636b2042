/*
 * Runs a background worker that drains item-circulation flow records from a queue in batches of up
 * to 100 and turns each one into a depot row for the statistics project. Callers set the queue
 * file, call initialize() to build the queue and start the thread, then feed records through
 * addFlow(). Each record becomes fifteen dimension values plus count and pay data. Counters for
 * total, success and failed are kept across batches and written into every per-record log line.
 */
package com.brivavex.stat;

import com.brivavex.stat.core.ArticleCirculateProject;
import com.brivavex.stat.core.ArticleCirculateStatData;
import com.brivavex.stat.core.ArticleCirculateTypeDimension;
import com.brivavex.stat.core.ArticleDimension;
import com.brivavex.stat.core.ArticleLevelDimension;
import com.brivavex.stat.core.CareerDimension;
import com.brivavex.stat.core.ColorDimension;
import com.brivavex.stat.core.Date2Dimension;
import com.brivavex.stat.core.LevelRangeDimension;
import com.brivavex.stat.core.MapDimension;
import com.brivavex.stat.core.MaterialDimension;
import com.brivavex.stat.core.MultiArticlesDimension;
import com.brivavex.stat.core.PlayerLevelDimension;
import com.brivavex.stat.core.PolcampDimension;
import com.brivavex.stat.core.ServerDimension;
import com.brivavex.stat.core.SortDimension;
import com.brivavex.stat.core.UserDimension;
import com.brivavex.stat.model.ArticleCirculateFlow;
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

public class ArticleCirculateStater implements Runnable{
	
	/**
	 * Shared by all instances and used for every progress and error line.
	 */
	private static Log log = LogFactory.getLog(ArticleCirculateStater.class.getName());
	
	private String name = "ArticleCirculateStater";
	private Thread thread;
	
	/**
	 * Running counters written only by the worker thread; total grows per record before the
	 * update, success and failed grow by whole batches.
	 */
	private int total = 0;
	private int success = 0;
	private int failed = 0;
	
	/**
	 * Volatile so that a stop() from another thread is seen by the worker loop's condition.
	 */
	private volatile boolean running = false;
	
	protected static ArticleCirculateStater self;
	
	/**
	 * Returns null until initialize() has run, because self is assigned only there.
	 */
	public static ArticleCirculateStater getInstance() {
		return self;
	}
	
	protected String queueFile;
	protected AdvancedFilePersistentQueue queue;
	
	/**
	 * queueFile must already be set through setQueueFile(), since the folder check and the queue
	 * are both built from it here.
	 */
	public void initialize() {
		
		
		
		FileUtils.chkFolder(queueFile);
		queue = new AdvancedFilePersistentQueue(new File(queueFile),1000,64L*1024L*1024L);

		start();
		// Assigned after start(), so the worker thread may already be running before getInstance()
		// can return this instance.
		self = this;
		
		
		System.out.println("["+getClass().getName()+"] [initialized]");
		log.info("["+getClass().getName()+"] [initialized]");
	}

	public void setQueueFile(String queueFile) {
		this.queueFile = queueFile;
	}

	public AdvancedFilePersistentQueue getQueue() {
		return queue;
	}
	
	/**
	 * Only enqueues; the record is processed later on the worker thread, and the log line shows
	 * the queue size after the push.
	 */
	public void addFlow(ArticleCirculateFlow flow) {
		queue.push(flow);
		log.info("[add] ["+flow.getUsername()+"] ["+flow.getCount()+"] {"+flow.toLogString()+"} ["+queue.elementNum()+"]");
	}
	
	public void start() {
		running = true;
		Thread t = new Thread(this,name);
		thread = t;
		t.start();
		log.info("[start] ["+name+"]");
	}
	
	/**
	 * The interrupt wakes the worker from either sleep; the resulting InterruptedException lands
	 * in run()'s catch, and the loop then exits on the cleared flag.
	 */
	public void stop() {
		running = false;
		this.thread.interrupt();
	}

	public void run() {
		// Each pass either processes one batch or sleeps five seconds when nothing was taken, so
		// an idle queue is polled every five seconds.
		while(running) {
			try {
				// take up to 100 flows from the queue per batch
				ArrayList<ArticleCirculateFlow> al = new ArrayList<ArticleCirculateFlow>();
				while(queue.isEmpty() == false) {
					ArticleCirculateFlow flow = (ArticleCirculateFlow)queue.pop();
					// A null pop ends the batch early even if isEmpty() reported more items.
					if(flow == null) break;
					al.add(flow);
					// Caps a batch at 100 records; any rest waits for the next pass, which starts
					// without sleeping.
					if(al.size()>=100) {
						break;
					}
				}
				if(al.size()>0) {
					addMultiFlowToDatabase(al.toArray(new ArticleCirculateFlow[0]));
				} else {
					Thread.sleep(5000);
				}
			} catch (Exception e) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				e.printStackTrace();
				log.error("[物品流通] [异常]",e);
			}
		}
		this.running = false;
		log.info("[end] ["+name+"]");
	}

	/**
	 * Single project instance reused for every batch this worker writes.
	 */
	ArticleCirculateProject project = new ArticleCirculateProject();;
	
	/**
	 * al (rows) and al2 (source flows) are filled in step, so index i in one matches index i in
	 * the other for the per-record log lines.
	 */
	private void addMultiFlowToDatabase(ArticleCirculateFlow[] flows) throws Exception {
		long now = System.currentTimeMillis();
		ArrayList<DepotRowData> al = new ArrayList<DepotRowData>();
		ArrayList<ArticleCirculateFlow> al2 = new ArrayList<ArticleCirculateFlow>();
		for(int i = 0; i < flows.length; i++) {
			ArticleCirculateFlow flow = flows[i];
			
			total++;
			Date2Dimension ddm = new Date2Dimension();
			Date time = new Date(flow.getCreatetime());
			// The month, day and hour parts all come from the record's createtime, so a batch that
			// spans midnight spreads its rows across days.
			ddm.setValue("month",DateUtil.formatDate(time, "yyyyMM"));
			ddm.setValue("day",DateUtil.formatDate(time, "dd"));
			ddm.setValue("hour",DateUtil.formatDate(time, "HH"));
			
			UserDimension udm = new UserDimension();
			udm.setValue("puser",flow.getUsername());
			// Empty text fields fall back to "未知" for player, server, career, polcamp, map, sort,
			// subsort and color; username, articlename, material and ctype are passed through
			// unchanged.
			udm.setValue("player",flow.getPlayername().length()==0?"未知":flow.getPlayername());
			
			PlayerLevelDimension pldm = new PlayerLevelDimension();
			pldm.setValue("plevel",flow.getNowlevel()+"");
			
			ServerDimension sdm = new ServerDimension();
			sdm.setValue("server",flow.getServer().length()==0?"未知":flow.getServer());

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
			ccdm.setValue("color",flow.getColor().length()==0?"未知":flow.getColor());
			
			ArticleLevelDimension aldm = new ArticleLevelDimension();
			aldm.setValue("articlelevel",flow.getLevel()+"");
			
			MaterialDimension mtdm = new MaterialDimension();
			mtdm.setValue("material",flow.getMaterial());
						
			ArticleCirculateTypeDimension etdm = new ArticleCirculateTypeDimension();
			etdm.setValue("ctype",flow.getCirculatetype());
			
			LevelRangeDimension lrd = new LevelRangeDimension();
			// Integer division groups levels in tens: nowlevel 37 gives range "3", levels 0 to 9
			// give "0".
			int levelr = flow.getNowlevel()/10;
			lrd.setValue("levelrange",String.valueOf(levelr));
			
			MultiArticlesDimension mad = new MultiArticlesDimension();
			mad.setValue("multi", flow.isMulti()?"是":"否");
			
			ArticleCirculateStatData sdata = new ArticleCirculateStatData();
			sdata.setValue("count", flow.getCount());
			sdata.setValue("pay", flow.getPay());
			
			DepotRowData row = new DepotRowData();
			// Dimension order here matches the order used in addToDatabase, which keeps both ways
			// of writing rows in the same layout.
			row.ds = new Dimension[]{ddm,udm,mad,pldm,lrd,sdm,cdm,pdm,mdm,mtdm,odm,sortdm,ccdm,etdm,aldm};
			// Uses the same yyyyMM text as the month dimension, so a row's month key and its month
			// value always agree.
			row.yearMonth = DateUtil.formatDate(time, "yyyyMM");
			row.data = sdata;
			
			al.add(row);
			al2.add(flow);
		}
		try {
			// The whole batch goes to the project in one call, so it succeeds or fails as a unit
			// and the counters move by al.size().
			project.update(al.toArray(new DepotRowData[0]));
			success += al.size();
			long elapsed = System.currentTimeMillis()-now;
			String elapsedText = StringUtil.addcommas(elapsed);
			// Right-pads the elapsed text to seven characters so log columns line up; a
			// five-character text gets two spaces, and text of seven or more is left as it is.
			for(int i = elapsedText.length(); i < 7; i++) elapsedText+=" ";
			for(int i = 0; i < al.size(); i++) {
				ArticleCirculateFlow flow = al2.get(i);
				log.info("[物品流通统计] [成功] ["+elapsedText+"ms] "+flow.toLogString()+" [成功/总计/失败:"+success+"/"+total+"/"+failed+"] [剩余:"+queue.elementNum()+"]");
			}
			
		} catch (Exception e) {
			// Failure leaves success untouched, so total stays equal to success plus failed once
			// every batch has finished.
			failed += al.size();
			long elapsed = System.currentTimeMillis()-now;
			String elapsedText = StringUtil.addcommas(elapsed);
			for(int i = elapsedText.length(); i < 7; i++) elapsedText+=" ";
			// One error line is logged per record in the failed batch, each carrying the same
			// exception and the batch's total elapsed time.
			for(int i = 0; i < al.size(); i++) {
				ArticleCirculateFlow flow = al2.get(i);
				log.error("[物品流通统计] [失败] ["+elapsedText+"ms] "+flow.toLogString()+"[成功/总计/失败:"+success+"/"+total+"/"+failed+"] [剩余:"+queue.elementNum()+"]",e);
			}

		}
	}
	
	
	
	
	private void addToDatabase(ArticleCirculateFlow flow) throws Exception {
		total++;
		long now = System.currentTimeMillis();
		Date2Dimension ddm = new Date2Dimension();
		Date time = new Date(flow.getCreatetime());
		ddm.setValue("month",DateUtil.formatDate(time, "yyyyMM"));
		ddm.setValue("day",DateUtil.formatDate(time, "dd"));
		ddm.setValue("hour",DateUtil.formatDate(time, "HH"));
		
		UserDimension udm = new UserDimension();
		udm.setValue("puser",flow.getUsername());
		udm.setValue("player",flow.getPlayername().length()==0?"未知":flow.getPlayername());
		
		PlayerLevelDimension pldm = new PlayerLevelDimension();
		pldm.setValue("plevel",flow.getNowlevel()+"");
		
		ServerDimension sdm = new ServerDimension();
		sdm.setValue("server",flow.getServer().length()==0?"未知":flow.getServer());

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
		ccdm.setValue("color",flow.getColor().length()==0?"未知":flow.getColor());
		
		ArticleLevelDimension aldm = new ArticleLevelDimension();
		aldm.setValue("articlelevel",flow.getLevel()+"");
		
		
		MaterialDimension mtdm = new MaterialDimension();
		mtdm.setValue("material",flow.getMaterial());
		
		ArticleCirculateTypeDimension etdm = new ArticleCirculateTypeDimension();
		etdm.setValue("ctype",flow.getCirculatetype());
		
		LevelRangeDimension lrd = new LevelRangeDimension();
		int levelr = flow.getNowlevel()/10;
		lrd.setValue("levelrange",String.valueOf(levelr));
		
		MultiArticlesDimension mad = new MultiArticlesDimension();
		mad.setValue("multi", flow.isMulti()?"是":"否");
		
		ArticleCirculateStatData sdata = new ArticleCirculateStatData();
		sdata.setValue("count", flow.getCount());
		sdata.setValue("pay", flow.getPay());
		
		ArticleCirculateProject project = new ArticleCirculateProject();
		try {
			project.update(DateUtil.formatDate(time, "yyyyMM"),new Dimension[]{ddm,udm,mad,pldm,lrd,sdm,cdm,pdm,mdm,mtdm,odm,sortdm,ccdm,etdm,aldm},sdata);
			success++;
			long elapsed = System.currentTimeMillis()-now;
			String elapsedText = StringUtil.addcommas(elapsed);
			for(int i = elapsedText.length(); i < 7; i++) elapsedText+=" ";
			log.info("[物品流通统计] [成功] "+flow.toLogString()+" [成功/总计/失败:"+success+"/"+total+"/"+failed+"] [剩余:"+queue.elementNum()+"]");
		} catch (Exception e) {
			failed++;
			log.error("[物品流通统计] [失败] "+flow.toLogString()+"[成功/总计/失败:"+success+"/"+total+"/"+failed+"] [剩余:"+queue.elementNum()+"]",e);
			e.printStackTrace();
		}
		
		
		
	}
	
	public String getName() {
		return name;
	}

	public Thread getThread() {
		return thread;
	}

	/**
	 * Replaces the reference that stop() interrupts; the running thread itself is not changed.
	 */
	public void setThread(Thread thread) {
		this.thread = thread;
	}

	public boolean isRunning() {
		return running;
	}

	/**
	 * Setting false ends the worker after its current pass or sleep, since the loop rechecks this
	 * flag each time round.
	 */
	public void setRunning(boolean running) {
		this.running = running;
	}

	/**
	 * The thread name is taken in start(), so a change made after start() only affects later log
	 * lines.
	 */
	public void setName(String name) {
		this.name = name;
	}


	
	
}
