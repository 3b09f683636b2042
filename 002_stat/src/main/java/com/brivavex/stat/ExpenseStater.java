/*
 * Records expense flows in a file-backed persistent queue and aggregates each one into monthly
 * expense statistics on a background thread. Setup follows a fixed order: setQueueFile, then
 * initialize to build the queue, start the worker and publish the static instance, then addFlow
 * from producers. The worker pops one flow per pass, maps it to eighteen dimension values plus an
 * expense count, amount and item count, and writes it through a freshly created ExpenseProject.
 * Success, total and failed counters are kept per instance and are shown in each result log line.
 */
package com.brivavex.stat;

import com.brivavex.stat.core.ArticleDimension;
import com.brivavex.stat.core.ArticleLevelDimension;
import com.brivavex.stat.core.CareerDimension;
import com.brivavex.stat.core.ChannelDimension;
import com.brivavex.stat.core.ChannelKeyDimension;
import com.brivavex.stat.core.ColorDimension;
import com.brivavex.stat.core.CurrencyTypeDimension;
import com.brivavex.stat.core.Date2Dimension;
import com.brivavex.stat.core.ExpenseProject;
import com.brivavex.stat.core.ExpenseReasonDimension;
import com.brivavex.stat.core.ExpenseStatData;
import com.brivavex.stat.core.LevelRangeDimension;
import com.brivavex.stat.core.MapDimension;
import com.brivavex.stat.core.PlayerLevelDimension;
import com.brivavex.stat.core.PolcampDimension;
import com.brivavex.stat.core.ServerDimension;
import com.brivavex.stat.core.SexDimension;
import com.brivavex.stat.core.SortDimension;
import com.brivavex.stat.core.TotalSavingDimension;
import com.brivavex.stat.core.UserDimension;
import com.brivavex.stat.model.ExpenseFlow;
import com.brivavex.tools.queue.AdvancedFilePersistentQueue;
import com.brivavex.tools.statistics.Dimension;
import com.brivavex.tools.text.DateUtil;
import com.brivavex.tools.text.FileUtils;
import com.brivavex.tools.text.StringUtil;

import java.io.File;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ExpenseStater implements Runnable {
	
	private static Log log = LogFactory.getLog(ExpenseStater.class.getName());

	private String name = "ExpenseStater";
	private Thread thread;
	private int total = 0;
	private int success = 0;
	private int failed = 0;
	/**
	 * Read by the worker loop on each pass; volatile so a stop from another thread is seen.
	 */
	private volatile boolean running = false;
	
	/**
	 * Assigned only at the end of initialize, so getInstance returns null before any instance is
	 * initialized.
	 */
	protected static ExpenseStater self;

	/**
	 * 队列文件(绝对地址)
	 */
	protected String queueFile;

	/**
	 * 队列对象
	 */
	protected AdvancedFilePersistentQueue queue;
	
	public static ExpenseStater getInstance() {
		return self;
	}

	/**
	 * queueFile must already be set, since both the folder check and the queue constructor read
	 * it.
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


	/**
	 * Only enqueues, and logs the amount and the queue size after the push. Calling this before
	 * initialize fails because queue is still null.
	 */
	public void addFlow(ExpenseFlow flow){
		queue.push(flow);
		log.info("[add] [" + flow.getUsername() + "] [" + flow.getAmount() + "] {" + flow.toLogString() + "} [" + queue.elementNum() + "]");
	}
	
	public void start(){
		running = true;
		Thread t = new Thread(this,name);
		t.start();
		thread = t;
		log.info("[start] [" + name + "]");
	}
	
	/**
	 * An interrupt during the 1-second idle sleep is caught and logged as an error, after which
	 * the loop sees running as false and exits.
	 */
	public void stop(){
		running = false;
		thread.interrupt();
		
	}

	public void run(){
		while(running){
			try{
				ExpenseFlow flow = null;
				// Takes one flow per pass; when the queue is empty the thread sleeps 1 second, so
				// a new flow waits up to about a second.
				if(!queue.isEmpty()){
					flow = (ExpenseFlow)queue.pop();
				}
				if(flow!=null){
					addToDatabase(flow);
				}else{
					Thread.sleep(1000);
				}
				
			}catch(Exception e){
				e.printStackTrace();
				log.error("[人名币充值] [异常]", e);
			}
		}
		running = false;
		log.info("[end] [" + name + "]");
	}

	/**
	 * Each flow is written on its own. A failure inside project.update is counted and logged here
	 * rather than rethrown, so the run loop carries on with the next flow.
	 */
	private void addToDatabase(ExpenseFlow flow) throws Exception{
		// Counted before the write, so total includes flows whose update later fails.
		total ++;
	
		long now = System.currentTimeMillis();
		
		Date2Dimension ddm = new Date2Dimension();
		Date time = new Date(flow.getTime());
		ddm.setValue("month",DateUtil.formatDate(time,"yyyyMM"));
		ddm.setValue("day",DateUtil.formatDate(time,"dd"));
		ddm.setValue("hour",DateUtil.formatDate(time,"HH"));
		
		UserDimension udm = new UserDimension();
		udm.setValue("puser",flow.getUsername());
		// Empty text fields fall back to the label 未知 so they group together; username and sex are
		// passed through unchanged.
		udm.setValue("player",(flow.getPlayername().length()==0?"未知":flow.getPlayername()));
		
		PlayerLevelDimension pldm = new PlayerLevelDimension();
		pldm.setValue("plevel",String.valueOf(flow.getNowlevel()));

		ServerDimension sdm = new ServerDimension();
		sdm.setValue("server", flow.getServer().length()==0?"未知":flow.getServer());
		
		CareerDimension cdm = new CareerDimension();
		cdm.setValue("career",flow.getCareer().length()==0?"未知":flow.getCareer());
		
		SexDimension sexdm = new SexDimension();
		sexdm.setValue("sex", flow.getSex());
		
		PolcampDimension pdm = new PolcampDimension();
		pdm.setValue("polcamp",flow.getPolcamp().length()==0?"未知":flow.getPolcamp());
		
		MapDimension mdm = new MapDimension();
		mdm.setValue("map",flow.getMap().length()==0?"未知":flow.getMap());
		
		// Channel display names and channel keys go into two separate dimensions, each with its
		// own 未知 fallback, so either one can be grouped on independently.
		ChannelDimension chdm = new ChannelDimension();
		chdm.setValue("channel", flow.getChannelname().length()==0?"未知":flow.getChannelname());
		chdm.setValue("channelitem",flow.getChannelitemname().length()==0?"未知":flow.getChannelitemname());

        ChannelKeyDimension chkdm = new ChannelKeyDimension();
        chkdm.setValue("channelkey", flow.getChannel().length()==0?"未知":flow.getChannel());
        chkdm.setValue("channelitemkey",flow.getChannelitem().length()==0?"未知":flow.getChannelitem());
		
		ArticleDimension odm = new ArticleDimension();
		odm.setValue("articlename",flow.getArticle().length()==0?"未知":flow.getArticle());
		
		SortDimension sortdm = new SortDimension();
		sortdm.setValue("sort",flow.getSort().length()==0?"未知":flow.getSort());
		sortdm.setValue("subsort",flow.getSubsort().length()==0?"未知":flow.getSubsort());
		
		ColorDimension ccdm = new ColorDimension();
		ccdm.setValue("color", flow.getColor().length()==0?"未知":flow.getColor());
		
		CurrencyTypeDimension cudm = new CurrencyTypeDimension();
		cudm.setValue("currencytype", flow.getCurrency().length()==0?"未知":flow.getCurrency());
		
		ExpenseReasonDimension etdm = new ExpenseReasonDimension();
		etdm.setValue("expensereason",flow.getExpenseType().length()==0?"未知":flow.getExpenseType());
		
		ArticleLevelDimension aldm = new ArticleLevelDimension();
		aldm.setValue("articlelevel", String.valueOf(flow.getArticlelevel()));
		
		TotalSavingDimension tsd = new TotalSavingDimension();
		String totalSaving = StringUtil.formatNum(flow.getTotalSaving()/100,4);
		tsd.setValue("totalsaving",totalSaving);
		
		LevelRangeDimension lrd = new LevelRangeDimension();
		// Tens bucket of the current level: level 37 gives 3, and level 9 gives 0.
		int levelr = flow.getNowlevel()/10;
		lrd.setValue("levelrange",String.valueOf(levelr));
		
		ExpenseStatData sdata = new ExpenseStatData();
		// expensenum is 1 for every flow, so summing it counts expenses, while amount and count
		// sum the flow's own values.
		sdata.setValue("expensenum",1);
		sdata.setValue("amount",flow.getAmount());
		sdata.setValue("count",flow.getCount());
			
		ExpenseProject project = new ExpenseProject();
		try{
			
			// The yyyyMM of the flow time selects the month passed to update, matching the month
			// value in the date dimension.
			project.update(DateUtil.formatDate(time,"yyyyMM"),new Dimension[]{ddm,udm,pldm,lrd,sdm,cdm,sexdm,pdm,mdm,chdm,chkdm,odm,sortdm,ccdm,cudm,etdm,aldm,tsd},sdata);
			success ++;
			long elapsed = System.currentTimeMillis()- now;
			String elapsedText = StringUtil.addcommas(elapsed);
			for(int i = elapsedText.length(); i < 7; i++){
				elapsedText+=" ";
			}
			
			log.info("[消费统计] [成功] "+flow.toLogString()+" [成功/总计/失败:" + success + "/" + total + "/" + failed + "] [剩余:"+queue.elementNum()+"]");
			
		}catch(Exception e){
			failed ++;
			log.error("[消费统计] [失败] "+flow.toLogString()+"[成功/总计/失败:" + success + "/" + total + "/" + failed + "] [剩余:"+queue.elementNum()+"]", e);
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

	/**
	 * Setting false stops the loop at its next check without interrupting the sleep, so the exit
	 * can lag by up to a second.
	 */
	public void setRunning(boolean running) {
		this.running = running;
	}


	public void setName(String name) {
		this.name = name;
	}
	
	
}
