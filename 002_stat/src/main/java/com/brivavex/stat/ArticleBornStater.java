/*
 * Moves item-creation flow records through a file-backed persistent queue into a statistics depot
 * on one background thread. Producers call addFlow to push records. The worker in run pops them in
 * batches of up to 100. It turns each record into a DepotRowData of dimensions plus a count and
 * passes the batch to ArticleBornProject.update. setQueueFile must come before initialize, which
 * builds the queue, starts the worker and publishes the shared instance. The total, success and
 * failed counters are changed by the conversion methods and shown in every log line.
 */
package com.brivavex.stat;

import com.brivavex.stat.core.ArticleBornProject;
import com.brivavex.stat.core.ArticleBornReasonDimension;
import com.brivavex.stat.core.ArticleBornStatData;
import com.brivavex.stat.core.ArticleDimension;
import com.brivavex.stat.core.ArticleLevelDimension;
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
import com.brivavex.stat.model.ArticleBornFlow;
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

public class ArticleBornStater implements Runnable{
	private static Log log = LogFactory.getLog(ArticleBornStater.class.getName());

	private String name = "ArticleBornStater";
	private Thread thread;

	private int total = 0;
	private int success = 0;
	private int failed  = 0;
	/**
	 * Volatile so that a stop() or setRunning(false) from another thread is seen by the worker
	 * loop.
	 */
	private volatile boolean running = false;
	
	//静态方法
	protected static ArticleBornStater self;
	/**
	 * Returns null until initialize has run, and for a short time after the worker has already
	 * started.
	 */
	public static ArticleBornStater getInstance(){
		return self;
	}
	
	public ArticleBornStater() {
	}

	/**
	 * The worker is started before self is assigned, so a record could be processed before
	 * getInstance returns this object.
	 */
	public void initialize(){
		FileUtils.chkFolder(queueFile);
		// queueFile must be set first, because new File(null) throws NullPointerException.
		queue = new AdvancedFilePersistentQueue(new File(queueFile),1000,67108864L);
		start();
		self = this;
		System.out.println("["+this.getClass().getName()+"] ["+"initialized"+"]");
		log.info("["+this.getClass().getName()+"] ["+"initialized"+"]");
	}

	protected String queueFile;
	
	public void setQueueFile(String queueFile) {
		this.queueFile = queueFile;
	}
	
	protected AdvancedFilePersistentQueue queue ;
	public AdvancedFilePersistentQueue getQueue(){
		return queue;
	}
	
	/**
	 * Needs initialize to have built the queue; the element count in the log is read after the
	 * push.
	 */
	public void addFlow(ArticleBornFlow flow) {
		queue.push(flow);
		log.info("[add] [" + flow.getUsername() + "] [" + flow.getCount() + "] {"
				+ flow.toLogString() + "} [" + queue.elementNum() + "]");
	}
	
	/**
	 * Each call creates a new worker, and the thread field keeps only the latest one.
	 */
	public void start(){
		running = true;
		Thread t = new Thread(this,this.name);
		thread = t;
		t.start();
		log.info("[start] [" + this.name + "]");
	}

	/**
	 * Must follow start, since thread is null before it. The interrupt ends a 5 s sleep early; the
	 * outer catch handles it, pauses 100 ms, and then the loop sees running is false.
	 */
	public void stop(){
		running = false;
		thread.interrupt();
	}

	@Override
	public void run() {
		while(running){
			try{
				// A fresh batch each pass, so a failed batch is never carried into the next one.
				ArrayList<ArticleBornFlow> al = new ArrayList<ArticleBornFlow>();
				while(!queue.isEmpty()){
					ArticleBornFlow flow = (ArticleBornFlow)queue.pop();
					// A null pop ends the drain early, and whatever was collected so far is still
					// written.
					if( flow == null)break;
					
					al.add(flow);
					
					// Caps each depot update at 100 rows; anything left waits for the next pass.
					if(al.size()>=100)break;
				}
				if(al.size()>0){
					addMultiFlowToDatabase(al.toArray(new ArticleBornFlow[0]));
				}else{
					// Idle polling: when nothing was drained the worker waits 5 s before checking
					// again.
					Thread.sleep(5000);
				}
			}catch(Exception e){
				try {
					// The short pause keeps a repeating exception from spinning the loop at full
					// speed.
					Thread.sleep(100);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				e.printStackTrace();
				log.error("[物品产出入库] [异常]", e);
			}
		}
		this.running = false;
		log.info("[end] ["+this.name+"]");
	}

	/**
	 * One project instance is shared by every batch, unlike the single-row path below.
	 */
	ArticleBornProject project = new ArticleBornProject();
	private void addMultiFlowToDatabase(ArticleBornFlow[] flows) throws Exception {

		long now = System.currentTimeMillis();
		ArrayList<DepotRowData> al = new ArrayList<DepotRowData>();
		// al and al2 grow together, so index i in both refers to the same flow for the per-flow
		// log lines.
		ArrayList<ArticleBornFlow> al2 = new ArrayList<ArticleBornFlow>();
		for(int i = 0; i < flows.length; i++){
			ArticleBornFlow flow = flows[i];
			// Counted before the update, so total also includes rows that later fail.
			total++;
			Date2Dimension ddm = new Date2Dimension();
			Date time = new Date(flow.getCreatetime());
			ddm.setValue("month", DateUtil.formatDate(time, "yyyyMM"));
			ddm.setValue("day", DateUtil.formatDate(time, "dd"));
			ddm.setValue("hour", DateUtil.formatDate(time, "HH"));

			UserDimension udm = new UserDimension();
			udm.setValue("puser", flow.getUsername());
			// These getters must not return null, because length() is called on them; empty
			// strings become the placeholder "未知".
			udm.setValue("player", flow.getPlayername().length() == 0 ? "未知"
					: flow.getPlayername());

			PlayerLevelDimension pldm = new PlayerLevelDimension();
			pldm.setValue("plevel", String.valueOf(flow.getNowlevel()));

			ServerDimension sdm = new ServerDimension();
			sdm.setValue("server", flow.getServer().length() == 0 ? "未知" : flow
					.getServer());
			
			CareerDimension cdm = new CareerDimension();
			cdm.setValue("career", flow.getCareer().length() == 0 ? "未知" : flow.getCareer());

			PolcampDimension pdm = new PolcampDimension();
			pdm.setValue("polcamp", flow.getPolcamp().length() == 0 ? "未知" : flow.getPolcamp());

			MapDimension mdm = new MapDimension();
			mdm.setValue("map", flow.getMap().length() == 0 ? "未知" : flow.getMap());

			ArticleDimension odm = new ArticleDimension();
			// Article name, material and born reason are stored as they are, with no placeholder.
			odm.setValue("articlename", flow.getArticlename());
			
			SortDimension sortdm = new SortDimension();
			sortdm.setValue("sort", flow.getSort().length() == 0 ? "未知" : flow.getSort());
			sortdm.setValue("subsort", flow.getSubsort().length() == 0 ? "未知" : flow.getSubsort());
			
			ColorDimension ccdm = new ColorDimension();
			ccdm.setValue("color", flow.getColor().length() == 0 ? "未知" : flow.getColor());
			
			ArticleLevelDimension aldm = new ArticleLevelDimension();
			aldm.setValue("articlelevel", String.valueOf(flow.getLevel()));
			
			MaterialDimension mtdm = new MaterialDimension();
			mtdm.setValue("material", flow.getMaterial());
			
			ArticleBornReasonDimension etdm = new ArticleBornReasonDimension();
			etdm.setValue("bornreason", flow.getBornreason());
			
			TotalSavingDimension tsd = new TotalSavingDimension();
			// Long division drops the last two digits before formatting, e.g. 12345 becomes 123.
			String totalSaving = StringUtil.formatNum(flow.getTotalSaving() / 100L, 4);
			tsd.setValue("totalsaving", totalSaving);
			
			LevelRangeDimension lrd = new LevelRangeDimension();
			// Integer division buckets levels, e.g. level 37 gives 3 and level 9 gives 0.
			int levelr = flow.getNowlevel() / 10;//10级一个区间
			lrd.setValue("levelrange", String.valueOf(levelr));
			
			BindDimension bd = new BindDimension();
			// Stored as the text "true" or "false".
			bd.setValue("bind", ""+flow.isIsBind());
			ArticleBornStatData sdata = new ArticleBornStatData();
			sdata.setValue("count", flow.getCount());

			DepotRowData row = new DepotRowData();
			// This path adds BindDimension as the sixteenth dimension; addToDatabase builds the
			// same first fifteen without it.
			row.ds = new Dimension[] { ddm, udm, pldm,lrd, sdm, cdm, pdm, mdm,
					mtdm, odm,sortdm,ccdm,etdm,aldm,tsd,bd };
			// Uses the same yyyyMM text as the month dimension of this row.
			row.yearMonth = DateUtil.formatDate(time, "yyyyMM");
			row.data = sdata;
			al.add(row);
			al2.add(flow);
		}
		try {
			// The batch succeeds or fails as a whole, so success or failed grows by the full batch
			// size.
			project.update(al.toArray(new DepotRowData[0]));
			success+=al.size();
			long elapsed = System.currentTimeMillis() - now;
			String elapsedText = StringUtil.addcommas(elapsed);
			// Pads the elapsed text with trailing spaces to at least 7 characters so log columns
			// line up; longer text is left as it is.
			for (int i = elapsedText.length(); i < 7; i++)
				elapsedText += " ";

			// One line per flow, each showing the elapsed time of the whole batch.
			for (int i = 0; i < al.size(); i++) {
				ArticleBornFlow flow = al2.get(i);
				log.info("[物品产出统计] [成功] [" + elapsedText + "ms] " + flow.toLogString()
						+ " [成功/总计/失败:" + success + "/" + total + "/" + failed
						+ "] [剩余:" + queue.elementNum() + "]");
			}
		}catch(Exception e){
			// The exception is logged and not rethrown, so run goes straight on to the next batch
			// without its 100 ms pause.
			failed+=al.size();
			long elapsed = System.currentTimeMillis() - now;
			String elapsedText = StringUtil.addcommas(elapsed);
			for(int i = elapsedText.length() ;i<7;i++)elapsedText+= " ";
			for(int i = 0; i < al.size(); i++ ) {
				ArticleBornFlow flow = al2.get(i);
				log.error("[物品产出统计] [失败] [" + elapsedText + "ms] " + flow.toLogString() + "[成功/总计/失败:" + success + "/"
						+ total + "/" + failed + "] [剩余:" + queue.elementNum() + "]",e);
			}
		}
	}

	/**
	 * Single-flow variant. It builds fifteen dimensions (no bind) and calls the three-argument
	 * update with the month key, the dimensions and the data.
	 */
	private void addToDatabase(ArticleBornFlow flow) throws Exception {
		total++;
		long now = System.currentTimeMillis();
		Date2Dimension ddm = new Date2Dimension();
		Date time = new Date(flow.getCreatetime());
		ddm.setValue("month",DateUtil.formatDate(time, "yyyyMM"));
		ddm.setValue("day",DateUtil.formatDate(time, "dd"));
		ddm.setValue("hour",DateUtil.formatDate(time, "HH"));
		
		
		UserDimension udm = new UserDimension();
		udm.setValue("puser", flow.getUsername());
		udm.setValue("player", flow.getPlayername().length()==0?"未知":flow.getPlayername());
		
		PlayerLevelDimension pldm = new PlayerLevelDimension();
		pldm.setValue("plevel",String.valueOf(flow.getNowlevel()));
		
		ServerDimension sdm = new ServerDimension();
		sdm.setValue("server",flow.getServer().length()==0?"未知":flow.getServer());
		
		CareerDimension cdm = new CareerDimension();
		cdm.setValue("career", flow.getCareer().length() == 0 ? "未知" : flow.getCareer());
		
		PolcampDimension pdm = new PolcampDimension();
		pdm.setValue("polcamp",flow.getPolcamp().length()==0?"未知":flow.getPolcamp());
		
		MapDimension mdm = new MapDimension();
		mdm.setValue("map",flow.getMap().length()==0?"未知":flow.getMap());
		
		ArticleDimension odm = new ArticleDimension();
		odm.setValue("articlename",flow.getArticlename());
		
		SortDimension sortdm = new SortDimension();
		sortdm.setValue("sort", flow.getSort().length() == 0 ? "未知" : flow.getSort());
		sortdm.setValue("subsort", flow.getSubsort().length() == 0 ? "未知" : flow.getSubsort());
		
		ColorDimension ccdm = new ColorDimension();
		ccdm.setValue("color",flow.getColor().length()==0?"未知":flow.getColor());
		
		ArticleLevelDimension aldm = new ArticleLevelDimension();
		aldm.setValue("articlelevel",String.valueOf(flow.getLevel()));
		
		MaterialDimension mtdm = new MaterialDimension();
		mtdm.setValue("material",flow.getMaterial());
		
		ArticleBornReasonDimension etdm = new ArticleBornReasonDimension();
		etdm.setValue("bornreason",flow.getBornreason());
		
		TotalSavingDimension tsd  = new TotalSavingDimension();
		String totalSaving = StringUtil.formatNum(flow.getTotalSaving()/100L, 4);
		tsd.setValue("totalsaving", totalSaving);
		
		LevelRangeDimension lrd = new LevelRangeDimension();
		int levelr = flow.getNowlevel()/10;//10级一个区间
		lrd.setValue("levelrange", String.valueOf(levelr));
		
		ArticleBornStatData sdata = new ArticleBornStatData();
		sdata.setValue("count", flow.getCount());

		// A local instance hides the shared project field and is created again on every call.
		ArticleBornProject project = new ArticleBornProject();

		try {

			project.update(DateUtil.formatDate(time,"yyyyMM"),
					new Dimension[] { ddm, udm, pldm,lrd, sdm, cdm, pdm, mdm,mtdm, odm,sortdm,ccdm,etdm,aldm,tsd },sdata);

			// On success or failure only this one flow is counted, not a batch.
			success++;
			long elapsed = System.currentTimeMillis() - now;
			String elapsedText = StringUtil.addcommas(elapsed);
			for(int i = elapsedText.length() ;i<7;i++)elapsedText+= " ";
			log.info("[物品产出统计] [成功] " + flow.toLogString() + " [成功/总计/失败:" + success + "/" + total + "/" + failed + "] [剩余:" + queue.elementNum() +"]");

		}catch(Exception e){
			failed++;
			log.error("[物品产出统计] [失败] " + flow.toLogString() + "[成功/总计/失败:" + success + "/" + total + "/" + failed + "] [剩余:" + queue.elementNum() +"]" , e);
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
	 * Replaces the reference that stop() interrupts.
	 */
	public void setThread(Thread thread) {
		this.thread = thread;
	}

	public boolean isRunning() {
		return running;
	}

	/**
	 * Setting false ends the loop after the current pass; without an interrupt, an idle worker can
	 * take up to 5 s to notice.
	 */
	public void setRunning(boolean running) {
		this.running = running;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	
}
