/*
 * Buffers top-up records in a file-backed queue and writes them to SavingProject in batches from
 * one worker thread started by initialize. setQueueFile must come before initialize, which creates
 * the queue, starts the worker and then publishes the instance through getInstance. The worker
 * drains up to 100 records at a time and turns each into a DepotRowData row of dimensions, a
 * yyyyMM key and measures. It passes the whole batch to one update on a single shared project, so
 * a batch succeeds or fails as a unit. The loop has no stop flag and never returns; errors are
 * logged and draining resumes.
 */
package com.brivavex.stat;

import com.brivavex.stat.core.CareerDimension;
import com.brivavex.stat.core.ChannelDimension;
import com.brivavex.stat.core.ChannelKeyDimension;
import com.brivavex.stat.core.CurrencyTypeDimension;
import com.brivavex.stat.core.Date2Dimension;
import com.brivavex.stat.core.DateDimension;
import com.brivavex.stat.core.LevelRangeDimension;
import com.brivavex.stat.core.MapDimension;
import com.brivavex.stat.core.PlayerLevelDimension;
import com.brivavex.stat.core.PolcampDimension;
import com.brivavex.stat.core.SavingProject;
import com.brivavex.stat.core.SavingReasonDimension;
import com.brivavex.stat.core.SavingStatData;
import com.brivavex.stat.core.ServerDimension;
import com.brivavex.stat.core.SexDimension;
import com.brivavex.stat.core.TotalSavingDimension;
import com.brivavex.stat.core.UserDimension;
import com.brivavex.stat.model.PlayerSavingFlow;
import com.brivavex.stat.service.ServerManager;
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

public class SavingStater implements Runnable{

	private static Log log = LogFactory.getLog(SavingStater.class.getName());

	/**
	 * Counted per record by the batch path. total grows by the batch size before any row is built,
	 * and success or failed grow by the same size after the update, so a batch that throws while
	 * building rows adds only to total.
	 */
	private int total = 0;
	private int success = 0;
	private int failed = 0;
	
	protected String queueFile;
	protected AdvancedFilePersistentQueue queue;
	protected ServerManager serverManager;
	
	protected static SavingStater self;
	public static SavingStater getInstance(){
		return self;
	}

	public void initialize(){
		FileUtils.chkFolder(queueFile);
		// The queue must exist before the worker starts, since it reads the queue at once; addFlow
		// before initialize throws on the null field.
		queue = new AdvancedFilePersistentQueue(new File(queueFile),1000,64*1024*1024);
		
		Thread t = new Thread(this,"SavingStater");
		t.start();
		
		
		self = this;
		System.out.println("["+this.getClass().getName()+"] [initialized]");
		log.info("["+this.getClass().getName()+"] [initialized]");
	}
	
	public void setServerManager(ServerManager serverManager) {
		this.serverManager = serverManager;
	}

	public void setQueueFile(String queueFile) {
		this.queueFile = queueFile;
	}
	

	public AdvancedFilePersistentQueue getQueue(){
		return queue;
	}
	
	public void addFlow(PlayerSavingFlow flow){
		queue.push(flow);
	
		log.info("[add] ["+flow.getUsername()+"] ["+ flow.getSavingAmount() +"] {"+flow.toLogString()+"} ["+ queue.elementNum()+"]");
	}


	/**
	 * Two nested endless loops: the inner one batches and the outer one restarts it after any
	 * Throwable, errors included, so this method never returns.
	 */
	public void run() {
		while(true)
		{
			try
			{
				while(true){
					// A new list per pass, so each batch holds only the records popped in that
					// pass.
					ArrayList<PlayerSavingFlow> al = new ArrayList<PlayerSavingFlow>();
					// Pops until 100 records are gathered, the queue is empty or pop yields null.
					// For example, 250 waiting records become batches of 100, 100 and 50, then the
					// next pass sleeps a second.
					while(!queue.isEmpty()){
						PlayerSavingFlow flow = (PlayerSavingFlow)queue.pop();
						if(flow != null){
							al.add(flow);
							if(al.size() >= 100) {
								break;
							}
						}else{
							break;
						}
					}
					
					if(al.size() > 0){
						// Records popped here are already off the queue; if the batch throws
						// before or during the update they are not restored.
						this.addMultiFlowToDatabase(al.toArray(new PlayerSavingFlow[0]));
					}else{
						Thread.sleep(1000);
					}
				}	
			}
			catch (Throwable e)
			{
				try
				{
					// Short pause after any failure so a repeating error does not spin the loop.
					Thread.sleep(100);
				} catch (InterruptedException e1)
				{
					e1.printStackTrace();
				}
				e.printStackTrace();
				log.error("[入账统计] [异常]",e);
			}
			
		}


		
	}

	
	/**
	 * One instance shared by every batch, unlike addToDatabase, which builds a new SavingProject
	 * per record; only the worker thread calls addMultiFlowToDatabase.
	 */
	SavingProject project = new SavingProject();

	/**
	 * Builds one row per record, then makes a single update for the batch; al and al2 are filled
	 * in step, so index i of each refers to the same record when logging.
	 */
	private void addMultiFlowToDatabase(PlayerSavingFlow[] flows) throws Exception{
		total += flows.length;
		long now = System.currentTimeMillis();
		ArrayList<DepotRowData> al = new ArrayList<DepotRowData>();
		ArrayList<PlayerSavingFlow> al2 = new ArrayList<PlayerSavingFlow>();
		for(int i =0;i < flows.length;i++){
			PlayerSavingFlow flow = flows[i];
			
			// Date2Dimension carries month, day and hour only, where the single-record path's
			// DateDimension adds minute.
			Date2Dimension ddm = new Date2Dimension();
			Date time = new java.util.Date(flow.getTime());
			ddm.setValue("month", DateUtil.formatDate(time,"yyyyMM"));
			ddm.setValue("day", DateUtil.formatDate(time,"dd"));
			ddm.setValue("hour", DateUtil.formatDate(time,"HH"));
			
			UserDimension udm = new UserDimension();
			udm.setValue("puser", flow.getUsername());
			// Empty strings become the 未知 placeholder. A null from any of these getters throws out
			// of this method before the update, dropping the whole batch with only total counted.
			udm.setValue("player", flow.getPlayername().length()==0?"未知":flow.getPlayername());
			
			PlayerLevelDimension pldm = new PlayerLevelDimension();
			pldm.setValue("plevel", String.valueOf(flow.getNowlevel()));
			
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
			
			ChannelDimension chdm = new ChannelDimension();
			chdm.setValue("channel", flow.getChannelname().length()==0?"未知":flow.getChannelname());
			chdm.setValue("channelitem", flow.getChannelitemname().length()==0?"未知":flow.getChannelitemname());
			
			ChannelKeyDimension chkdm = new ChannelKeyDimension();
			chkdm.setValue("channelkey", flow.getChannel().length()==0?"未知":flow.getChannel());
			chkdm.setValue("channelitemkey", flow.getChannelitem().length()==0?"未知":flow.getChannelitem());
			
			CurrencyTypeDimension cudm = new CurrencyTypeDimension();
			cudm.setValue("currencytype", flow.getCurrencyType().length()==0?"未知":flow.getCurrencyType());
			
			SavingReasonDimension etdm = new SavingReasonDimension();
			etdm.setValue("savingreason", flow.getSavingReason().length()==0?"未知":flow.getSavingReason());
			
			TotalSavingDimension tsd = new TotalSavingDimension();
			// Integer division drops the last two digits before formatting, so a total of 12345
			// becomes 123.
			String totalSaving = StringUtil.formatNum(flow.getTotalSaving() / 100L, 4);
			tsd.setValue("totalsaving", totalSaving);
			
			LevelRangeDimension lrd = new LevelRangeDimension();
			// Buckets levels by tens: 37 gives 3, 9 gives 0.
			int levelr = flow.getNowlevel()/10;
			lrd.setValue("levelrange", String.valueOf(levelr));
			
			SavingStatData sdata = new SavingStatData();
			sdata.setValue("savingnum", 1);
			sdata.setValue("amount", flow.getSavingAmount());
			
			DepotRowData row = new DepotRowData();
			// Same dimension order as addToDatabase, but with Date2Dimension in first place. Each
			// row's yearMonth comes from its own record time, so one batch can span several
			// months.
			row.ds = new Dimension[]{ddm, udm, pldm, lrd, sdm, cdm, sexdm, pdm, mdm, chdm, chkdm, cudm, etdm, tsd};
			row.yearMonth = DateUtil.formatDate(time,"yyyyMM");
			row.data = sdata;
			al.add(row);
			al2.add(flow);
		}
		
		try {
			
			
			project.update(al.toArray(new DepotRowData[0]));
			success += al.size();
			// The elapsed time covers row building and the update for the whole batch. It is
			// padded on the right with spaces to seven characters when shorter, and printed on
			// every record's line.
			long elapsed = System.currentTimeMillis() - now;
			String elapsedText = StringUtil.addcommas(elapsed);
			for(int i = elapsedText.length();i < 7 ;i++){
				elapsedText = elapsedText+" ";
			}
			for(int i =0;i < al.size();i++){
				PlayerSavingFlow flow = al2.get(i);
				log.info("[充值统计] [成功] ["+elapsedText+"ms] " + flow.toLogString() + " ["+ "成功/总计/失败:"+success+"/"+total+"/"+failed+"] ["+"剩余:"+queue.elementNum()+"]");
			}
		} catch (Exception e) {
			// Every record of the batch counts as failed and is logged with the same exception;
			// none is put back on the queue.
			failed += al.size();
			long elapsed = System.currentTimeMillis() - now;
			String elapsedText = StringUtil.addcommas(elapsed);
			for(int i = elapsedText.length();i < 7 ;i++){
				elapsedText = elapsedText+" ";
			}
			for(int i =0;i < al.size();i++){
				PlayerSavingFlow flow = al2.get(i);
				log.error("[充值统计] [失败] ["+elapsedText+"ms] "+flow.toLogString()+ "["+ "成功/总计/失败:"+success+"/"+total+"/"+failed+"] ["+"剩余:"+queue.elementNum()+"]",e);
			}
		}
	}
	
	
	/**
	 * Single-record variant: it adds minute to the date dimension, builds a fresh SavingProject
	 * and counts one record, and a failing update is logged and the record dropped.
	 */
	private void addToDatabase(PlayerSavingFlow flow) throws Exception{
		total++;
		
		long now = System.currentTimeMillis();
		
		DateDimension ddm = new DateDimension();
		Date time = new java.util.Date(flow.getTime());
		ddm.setValue("month", DateUtil.formatDate(time,"yyyyMM"));
		ddm.setValue("day", DateUtil.formatDate(time,"dd"));
		ddm.setValue("hour", DateUtil.formatDate(time,"HH"));
		ddm.setValue("minute", DateUtil.formatDate(time,"mm"));
		
		UserDimension udm = new UserDimension();
		udm.setValue("puser", flow.getUsername());
		udm.setValue("player", flow.getPlayername().length()==0?"未知":flow.getPlayername());
		
		PlayerLevelDimension pldm = new PlayerLevelDimension();
		pldm.setValue("plevel", String.valueOf(flow.getNowlevel()));
		
		ServerDimension sdm = new ServerDimension();
		sdm.setValue("server", flow.getServer().length()==0?"未知":flow.getServer());
		
		
		CareerDimension cdm = new CareerDimension();
		cdm.setValue("career", flow.getCareer().length()==0?"未知":flow.getCareer());
		SexDimension sexdm = new SexDimension();
		sexdm.setValue("sex", flow.getSex()==0?"男":"女");
		
		PolcampDimension pdm = new PolcampDimension();
		pdm.setValue("polcamp", flow.getPolcamp().length()==0?"未知":flow.getPolcamp());
		
		MapDimension mdm = new MapDimension();
		mdm.setValue("map", flow.getMap().length()==0?"未知":flow.getMap());
		
		ChannelDimension chdm = new ChannelDimension();
		chdm.setValue("channel", flow.getChannelname().length()==0?"未知":flow.getChannelname());
		chdm.setValue("channelitem", flow.getChannelitemname().length()==0?"未知":flow.getChannelitemname());
		
		ChannelKeyDimension chkdm = new ChannelKeyDimension();
		chkdm.setValue("channelkey", flow.getChannel().length()==0?"未知":flow.getChannel());
		chkdm.setValue("channelitemkey", flow.getChannelitem().length()==0?"未知":flow.getChannelitem());
		
		CurrencyTypeDimension cudm = new CurrencyTypeDimension();
		cudm.setValue("currencytype", flow.getCurrencyType().length()==0?"未知":flow.getCurrencyType());
		
		SavingReasonDimension etdm = new SavingReasonDimension();
		etdm.setValue("savingreason", flow.getSavingReason().length()==0?"未知":flow.getSavingReason());
		
		TotalSavingDimension tsd = new TotalSavingDimension();
		String totalSaving = StringUtil.formatNum(flow.getTotalSaving() / 100L, 4);
		tsd.setValue("totalsaving", totalSaving);
		
		LevelRangeDimension lrd = new LevelRangeDimension();
		int levelr = flow.getNowlevel()/10;
		lrd.setValue("levelrange", String.valueOf(levelr));
		
		
		SavingStatData sdata = new SavingStatData();
		sdata.setValue("savingnum", 1);
		sdata.setValue("amount", flow.getSavingAmount());
		
		SavingProject project = new SavingProject();
		
		try {

			// Keyed by the record's own yyyyMM, like the batch rows.
			project.update(DateUtil.formatDate(time,"yyyyMM"),new Dimension[]{ddm, udm, pldm, lrd, sdm, cdm, sexdm, pdm, mdm, chdm, chkdm, cudm, etdm, tsd}, sdata);
			success ++;
			long elapsed = System.currentTimeMillis() - now;
			String elapsedText = StringUtil.addcommas(elapsed);
			for(int i = elapsedText.length();i < 7 ;i++){
				elapsedText = elapsedText+" ";
			}
			log.info("[充值统计] ["+Thread.currentThread().getName()+"] [成功] " + flow.toLogString() + " ["+ "成功/总计/失败:"+success+"/"+total+"/"+failed+"] ["+"剩余:"+queue.elementNum()+"]");
		} catch (Exception e) {
            failed ++;
            log.error("[充值统计] ["+Thread.currentThread().getName()+"] [失败] "+flow.toLogString()+ "["+ "成功/总计/失败:"+success+"/"+total+"/"+failed+"] ["+"剩余:"+queue.elementNum()+"]",e);
            e.printStackTrace();
		}
	}


}
