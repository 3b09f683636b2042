/*
 * Buffers top-up records in a file-backed queue and feeds them, one at a time, from a single
 * worker thread into SavingRMBProject as a monthly statistics update. setQueueFile must be called
 * before initialize, which creates the queue, starts the worker and only then publishes the
 * instance through getInstance. addFlow only pushes and logs. The worker pops each record, turns
 * it into dimension values plus summed measures, and sleeps a second whenever nothing is waiting.
 * The counters change only inside addToDatabase, which only the worker calls, and stop ends the
 * loop by clearing the running flag.
 */
package com.brivavex.stat;

import com.brivavex.stat.core.CareerDimension;
import com.brivavex.stat.core.ChannelDimension;
import com.brivavex.stat.core.ChannelKeyDimension;
import com.brivavex.stat.core.DateDimension;
import com.brivavex.stat.core.FirstSavingDimension;
import com.brivavex.stat.core.GangDimension;
import com.brivavex.stat.core.LevelRangeDimension;
import com.brivavex.stat.core.MapDimension;
import com.brivavex.stat.core.OrderDimension;
import com.brivavex.stat.core.PlayerLevelDimension;
import com.brivavex.stat.core.PolcampDimension;
import com.brivavex.stat.core.RegionDimension;
import com.brivavex.stat.core.SavingPlatformDimension;
import com.brivavex.stat.core.SavingRMBProject;
import com.brivavex.stat.core.SavingRMBStatData;
import com.brivavex.stat.core.ServerDimension;
import com.brivavex.stat.core.SexDimension;
import com.brivavex.stat.core.TimeDimension;
import com.brivavex.stat.core.UserDimension;
import com.brivavex.stat.model.SavingYuanbaoFlow;
import com.brivavex.tools.queue.AdvancedFilePersistentQueue;
import com.brivavex.tools.statistics.Dimension;
import com.brivavex.tools.text.DateUtil;
import com.brivavex.tools.text.FileUtils;
import com.brivavex.tools.text.StringUtil;

import java.io.File;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SavingRMBStater implements Runnable{

	private static Log log = LogFactory.getLog(SavingRMBStater.class.getName());

	/**
	 * Used as the worker thread's name and in the start and end log lines, so setName only affects
	 * threads started afterwards.
	 */
	private String name = "SavingRMBStater";
	private Thread thread;
	
	/**
	 * A record that throws while its dimensions are being built still adds to total but to neither
	 * success nor failed, so the three need not add up.
	 */
	private int total = 0;
	private int success = 0;
	private int failed = 0;

	/**
	 * Volatile so that stop or setRunning called from another thread is seen by the worker's loop
	 * test.
	 */
	private volatile boolean running = false;
	
	
	protected String queueFile;
	protected AdvancedFilePersistentQueue queue;
	
	protected static SavingRMBStater self;
	public static SavingRMBStater getInstance(){
		return self;
	}

	public void initialize(){
		FileUtils.chkFolder(queueFile);
		// The queue is created before start because the worker reads it at once; addFlow before
		// initialize throws a NullPointerException on this null field.
		queue = new AdvancedFilePersistentQueue(new File(queueFile),1000,64*1024*1024);
		
		start();
		
		self = this;
		System.out.println("["+this.getClass().getName()+"] [initialized]");
		log.info("["+this.getClass().getName()+"] [initialized]");
	}
	
	public void setQueueFile(String queueFile) {
		this.queueFile = queueFile;
	}
	
	public void addFlow(SavingYuanbaoFlow flow){
		queue.push(flow);
	
		log.info("[add] ["+flow.getUsername()+"] ["+ flow.getAmount() +"] {"+flow.toLogString()+"} ["+ queue.elementNum()+"]");
	}

	public AdvancedFilePersistentQueue getQueue(){
		return queue;
	}
	
	
	/**
	 * 启动线程
	 */
	public void start(){
		// Set before the thread starts, otherwise run could test the flag while it is still false
		// and exit at once.
		this.running = true;
		Thread t = new Thread(this,name);
		this.thread = t;
		t.start();
		
		log.info("[start] ["+name+"]");
	}
	
	

	/**
	 * 停止该线程
	 * 
	 */
	public void stop(){
		this.running = false;
		// The interrupt cuts short a one-second idle sleep, and its InterruptedException falls
		// into run's catch. That catch logs it, pauses and then finds running false, so a stop
		// during an idle wait leaves one error entry in the log.
		thread.interrupt();
	}
	
	
	public void run() {
		while(running)
		{
			try
			{
				SavingYuanbaoFlow flow = null;
				if(!queue.isEmpty()){
					flow = (SavingYuanbaoFlow)queue.pop();
				}
				
				if(flow != null)
				{
					addToDatabase(flow);
				}
				else
				{
					Thread.sleep(1000);
				}
				
			}
			catch (Exception e)
			{
				try
				{
					// Short pause so that a record or queue error that keeps repeating does not
					// turn the loop into a busy spin.
					Thread.sleep(100);
				} catch (InterruptedException e1)
				{
					e1.printStackTrace();
				}
				e.printStackTrace();
				log.error("[人名币充值] [异常]",e);
			}
			
		}
		running = false;
		
		log.info("[end] ["+name+"]");
		
	}

	
	
	
	/**
	 * Builds one value per dimension from the record, replacing empty text with the 未知
	 * placeholder, and sends them with the measures to a fresh SavingRMBProject.
	 */
	private void addToDatabase(SavingYuanbaoFlow flow) throws Exception{
		total++;

		long now = System.currentTimeMillis();
		
		DateDimension ddm = new DateDimension();
		// The record time is in epoch milliseconds. Its yyyyMM form is reused below as the month
		// key of the update, so records group by when they happened, not when they were processed.
		Date time = new java.util.Date(flow.getTime());
		ddm.setValue("month", DateUtil.formatDate(time,"yyyyMM"));
		ddm.setValue("day", DateUtil.formatDate(time,"dd"));
		ddm.setValue("hour", DateUtil.formatDate(time,"HH"));
		ddm.setValue("minute", DateUtil.formatDate(time,"mm"));
		
		UserDimension udm = new UserDimension();
		udm.setValue("puser", flow.getUsername());
		// Only empty strings are replaced; a null from any of these getters throws here, before
		// the update's try, and reaches run's catch.
		udm.setValue("player", flow.getPlayername().length()==0?"未知":flow.getPlayername());
		
		RegionDimension rdm = new RegionDimension();
		rdm.setValue("province", flow.getProvince().length()==0?"未知":flow.getProvince());
		rdm.setValue("city", flow.getCity().length()==0?"未知":flow.getCity());
		
		PlayerLevelDimension pldm = new PlayerLevelDimension();
		pldm.setValue("plevel", String.valueOf(flow.getLevel()));

		FirstSavingDimension fsdm = new FirstSavingDimension();
		fsdm.setValue("first", flow.isFirstsaving()?"是":"否");
		
		ServerDimension sdm = new ServerDimension();
		sdm.setValue("server", flow.getServer().length()==0?"未知":flow.getServer());
		
		
		CareerDimension cdm = new CareerDimension();
		cdm.setValue("career", flow.getCareer().length()==0?"未知":flow.getCareer());
		SexDimension sexdm = new SexDimension();
		// Sex 0 is 男; every other value is 女.
		sexdm.setValue("sex", flow.getSex()==0?"男":"女");
		
		PolcampDimension pdm = new PolcampDimension();
		pdm.setValue("polcamp", flow.getPolcamp().length()==0?"未知":flow.getPolcamp());
		
		MapDimension mdm = new MapDimension();
		mdm.setValue("map", flow.getMap().length()==0?"未知":flow.getMap());
		
		GangDimension gdm = new GangDimension();
		gdm.setValue("gang", flow.getGang().length() == 0?"未知":flow.getGang());
		
		ChannelDimension chdm = new ChannelDimension();
		chdm.setValue("channel", flow.getChannelname().length()==0?"未知":flow.getChannelname());
		chdm.setValue("channelitem", flow.getChannelitemname().length()==0?"未知":flow.getChannelitemname());
		
		ChannelKeyDimension chkdm = new ChannelKeyDimension();
		chkdm.setValue("channelkey", flow.getChannel().length()==0?"未知":flow.getChannel());
		chkdm.setValue("channelitemkey", flow.getChannelitem().length()==0?"未知":flow.getChannelitem());
		
		SavingPlatformDimension spdm = new SavingPlatformDimension();
		spdm.setValue("platform", flow.getPlatform());
		spdm.setValue("medium", flow.getMedium());
		
		TimeDimension tdm = new TimeDimension();
		tdm.setValue("ptime", DateUtil.formatDate(time, "yyyyMMdd HH:mm:ss"));
		
		OrderDimension odm = new OrderDimension();
		odm.setValue("porder", flow.getOrder().length() == 0?"未知":flow.getOrder());

		LevelRangeDimension lrd = new LevelRangeDimension();
		// Integer division buckets levels by tens: level 37 gives 3, level 9 gives 0.
		int levelr = flow.getLevel()/10;
		lrd.setValue("levelrange", String.valueOf(levelr));
		
		SavingRMBStatData sdata = new SavingRMBStatData();
		sdata.setValue("savenum", 1);
		sdata.setValue("amount", flow.getAmount());
		// rmb and cost are divided by 100, so rmb 1250 stores 12.5; grassin is their difference,
		// so rmb 1250 with cost 300 gives 12.5 - 3.0 = 9.5.
		sdata.setValue("rmb", new Float(flow.getRmb())/100);
		sdata.setValue("cost", new Float(flow.getCost())/100);
		sdata.setValue("grassin", (new Float(flow.getRmb())/100 - new Float(flow.getCost())/100));
		
		SavingRMBProject project = new SavingRMBProject();
		
		try {
			project.update(DateUtil.formatDate(time,"yyyyMM"),new Dimension[]{ddm, udm, rdm, pldm, lrd, fsdm, sdm, cdm, sexdm, pdm, mdm, chdm, chkdm, spdm, tdm, odm, gdm}, sdata);
			success++;
			long elapsed = System.currentTimeMillis() - now;
			String elapsedText = StringUtil.addcommas(elapsed);
			for(int i = elapsedText.length();i < 7 ;i++){
				elapsedText = elapsedText+" ";
			}
			
			log.info("[人名币充值统计] [成功] " + flow.toLogString() + " ["+ "成功/总计/失败:"+success+"/"+total+"/"+failed+"] ["+"剩余:"+queue.elementNum()+"]");
		} catch (Exception e) {
            // Only a failing update lands here; the record is logged and not pushed back onto the
            // queue.
            failed ++;
            log.error("[人名币充值统计] [失败] "+flow.toLogString()+ "["+ "成功/总计/失败:"+success+"/"+total+"/"+failed+"] ["+"剩余:"+queue.elementNum()+"]",e);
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

	public void setName(String name) {
		this.name = name;
	}
	
}
