/*
 * Builds and stores daily economy statistics: one row per day for the whole game under server id
 * -1, plus one row per server. A timer calls execute with date arguments, which it turns into a
 * day range and walks one day at a time through genEconomyDayReport. That method pulls saving,
 * spending, login and level figures for the day from the other stat managers' singletons and
 * derives per-user averages. It then writes them into the stored row for that day and server, or
 * into a new one. The DAO is injected by setter, and getInstance returns an instance only after
 * initialize has run.
 */
package com.brivavex.stat.service;

import com.brivavex.stat.dao.EconomyDayReportDAO;
import com.brivavex.stat.model.CurrencyType;
import com.brivavex.stat.model.EconomyDayReport;
import com.brivavex.stat.model.Server;
import com.brivavex.tools.text.DateUtil;
import com.brivavex.tools.text.NumberUtils;
import com.brivavex.tools.timer.Executable;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class EconomyDayReportManager implements Executable{
	/**
	 * Set only by initialize. genEconomyDayReport reaches the DAO through this instance rather
	 * than through this, so it throws a NullPointerException until some instance has been
	 * initialized.
	 */
	protected static EconomyDayReportManager m_self = null;
	protected static final Log logger = LogFactory.getLog(EconomyDayReportManager.class);
	/**
	 * Injected through setEconomyDayReportDAO; every query and write in this class goes through
	 * it.
	 */
	protected EconomyDayReportDAO economyDayReportDAO;
	
	public static EconomyDayReportManager getInstance(){
		return m_self;
	}

	public void initialize() throws Exception{
		m_self = this;
		System.out.println("[" + EconomyDayReportManager.class.getName() + "] [initialized]");
		logger.info("["+ EconomyDayReportManager.class.getName() + "] [initialized]");
	}
	
	public EconomyDayReport createEconomyDayReport(EconomyDayReport EconomyDayReport)
	{
		economyDayReportDAO.save(EconomyDayReport);
		return EconomyDayReport;
	}
	
	public EconomyDayReport getEconomyDayReport(long id)
	{
		EconomyDayReport EconomyDayReport = economyDayReportDAO.findById(id);
		return EconomyDayReport;
	}
	
	/**
	 * Finds the stored row for one day and server by passing the same instant as both ends of the
	 * range; server id -1 selects the all-server row. Returns the first match, or null when the
	 * DAO gives null or an empty list, which makes genEconomyDayReport create a new report.
	 */
	public EconomyDayReport getEconomyDayReport(Date statdate,long serverid){
		List<EconomyDayReport> list = this.economyDayReportDAO.findPageRows(serverid, statdate, new Date(statdate.getTime()));
		if(list != null && list.size() > 0){
			return list.get(0);
		}else{
			return null;
		}
	}
	
	public int getCount()
	{
		return economyDayReportDAO.getRowNum();
	}
	
	public List getEconomyDayReports()
	{
		return economyDayReportDAO.findAll();
	}
	public List getEconomyDayReports(int start,int length){
		return economyDayReportDAO.findPageRows(start, length);
	}
	
	public List getEconomyDayReports(Date start,Date end){
		return economyDayReportDAO.findPageRows(start, end);
	}
	
	public List getEconomyDayReports(Server server,Date start,Date end){
		return economyDayReportDAO.findPageRows(server.getId(), start, end);
	}
	
	/**
	 * genEconomyDayReport writes newly created and already stored reports alike through this
	 * method.
	 */
	public void updateEconomyDayReport(EconomyDayReport d){
		this.economyDayReportDAO.attachDirty(d);
	}
	
	public void deleteEconomyDayReport(long id)
	{
		
		// An id with no stored row is ignored rather than passed to delete.
		EconomyDayReport d = getEconomyDayReport(id);
		if(d != null)
		{
			economyDayReportDAO.delete(getEconomyDayReport(id));
		}
	}

	/**
	 * @return the economyDayReportDAO
	 */
	public EconomyDayReportDAO getEconomyDayReportDAO() {
		return economyDayReportDAO;
	}

	/**
	 * @param economyDayReportDAO the economyDayReportDAO to set
	 */
	public void setEconomyDayReportDAO(EconomyDayReportDAO economyDayReportDAO) {
		this.economyDayReportDAO = economyDayReportDAO;
	}
	
	/**
	 * Accepted arguments are one yyyy-MM-dd date for a single day, one negative number -N for the
	 * N days ending yesterday, or two yyyy-MM-dd dates for an inclusive range. No arguments
	 * returns at once. Any other shape leaves a bound null and only logs an error.
	 */
	public void execute(String[] args) {
		if(args.length == 0){
			return;
		}
		Date start = null;
		Date end = null;
		if(args.length ==1 && args[0].matches("\\d+-\\d+-\\d+")){
			start = DateUtil.parseDate(args[0], "yyyy-MM-dd");
			end = new Date(start.getTime());
		}else if(args.length ==1 && args[0].matches("-\\d+")){
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.add(Calendar.DAY_OF_YEAR, -1);
			end = cal.getTime();
			int ldays = Integer.parseInt(args[0]);
			cal.add(Calendar.DAY_OF_YEAR, ldays+1);
			start = cal.getTime();
		}
		// Two arguments replace whatever the one-argument branches set; with three or more, both
		// bounds stay null.
		if(args.length == 2){
			start = DateUtil.parseDate(args[0], "yyyy-MM-dd");
			end = DateUtil.parseDate(args[1], "yyyy-MM-dd");
		}

		if(start != null && end != null){
			// This check guarantees the loop below reaches end; without it a reversed range would
			// never match end's date text.
			if(start.getTime() > end.getTime()){
				logger.error("[执行任务] [开始时间比结束时间大] [" + start + "] [" + end + "]");
				return;
			}
			Calendar cal = Calendar.getInstance();
			cal.setTime(start);
			String dstr = DateUtil.formatDate(cal.getTime(), "yyyy-MM-dd");
			String estr = DateUtil.formatDate(end, "yyyy-MM-dd");
			// Days are compared by their yyyy-MM-dd text, so the time of day on either bound does
			// not matter. The loop generates every day before end, and the call after it covers
			// end itself, so a single-day range runs exactly once.
			while(!(dstr.equals(estr))){
				this.genEconomyDayReport(cal.getTime());
				cal.add(Calendar.DAY_OF_YEAR, 1);
				dstr = DateUtil.formatDate(cal.getTime(), "yyyy-MM-dd");
			}
			this.genEconomyDayReport(cal.getTime());
			logger.info("[execute_task] [start:" + DateUtil.formatDate(start, "yyyy-MM-dd") + "] [end:" + DateUtil.formatDate(end, "yyyy-MM-dd") + "]");
			return;
		}else{
			logger.error("[执行任务] [时间错误] [" + start + "] [" + end + "]");
		}
	}
	
	
	/**
	 * Recomputes the report for statdate's day, first for all servers and then for each server
	 * returned by ServerManager, overwriting the figures of any rows already stored for that day.
	 */
	public void genEconomyDayReport(Date statdate){
		PlayerStatManager.getInstance();
		PlayerExpenseManager pemanager = PlayerExpenseManager.getInstance();
		PlayerLoginManager plmanager = PlayerLoginManager.getInstance();
		PlayerSavingManager.getInstance();
		SavingYuanbaoManager symanager = SavingYuanbaoManager.getInstance();
		ServerManager smanager = ServerManager.getInstance();
		EconomyDayReportManager srmanager = EconomyDayReportManager.getInstance();
		Calendar cal = Calendar.getInstance();
		cal.setTime(statdate);

		// The window runs from 00:00:00.001 on statdate to 00:00:00.000 on the next day. Both
		// bounds go unchanged to the stat managers, whose queries decide which edge counts.
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 1);
		Date start = cal.getTime();
		
		cal.add(Calendar.DAY_OF_YEAR, 1);
		cal.set(Calendar.MILLISECOND, 0);
		Date end = cal.getTime();
		long savingrmbamount = 0;
		long savingyuanbaoamont=0;
		long savingyuanbaousernum= 0;
		long expenseamount=   0;
		int expenseusernum= 0;
		int savingarpu =0;
		float savingrmbarpu =0.0f;
		int expensearpu = 0;
		int loginnum=0;
		float savinguseravglevel=0.0f;
		float firstsavinguseravglevel=0.0f;
		float expenseuseravglevel = 0.0f;
		float firstexpenseuseravglevel = 0.0f;
		EconomyDayReport report = null;
		
		//游戏全服统计数据
		savingrmbamount = symanager.getSavingRmbAmount(start,end);
		savingyuanbaoamont = symanager.getSavingYuanbaoAmount(start, end);
		savingyuanbaousernum = symanager.getSavingYuanbaoUsernum(start, end);
		expenseamount=   pemanager.getExpenseAmount(start, end,CurrencyType.RMB_YUANBAO);
		expenseusernum= pemanager.getExpenseUserNum(start, end,CurrencyType.RMB_YUANBAO);
		savingarpu =0;
		savingrmbarpu =0.0f;
		// Averages are computed only when the user count is positive, so a day without users
		// stores 0 instead of dividing by zero. The yuanbao averages are cast to int after
		// NumberUtils.round, which drops any fraction, while the RMB average stays a float.
		if(savingyuanbaousernum > 0 ){
			savingarpu = (int)NumberUtils.round(new Float(savingyuanbaoamont)/new Float(savingyuanbaousernum),1);
			savingrmbarpu = NumberUtils.round(new Float(savingrmbamount)/new Float(savingyuanbaousernum),1);
		}
		expensearpu = 0;
		if(expenseusernum > 0){
			expensearpu = (int)NumberUtils.round(new Float(expenseamount)/new Float(expenseusernum),1);
		}
		loginnum = plmanager.getLoginUserNum(start, end);
		savinguseravglevel = symanager.getSavingYuanbaoUserAvgLevel(start, end);
		firstsavinguseravglevel = symanager.getFirstSavingYuanbaoUserAvgLevel(start, end);
		expenseuseravglevel = pemanager.getExpenseUserAvgLevel(start, end, CurrencyType.RMB_YUANBAO);
		firstexpenseuseravglevel = pemanager.getFirstExpenseUserAvgLevel(start, end, CurrencyType.RMB_YUANBAO);
		
		// Reusing the stored all-server row means rerunning a day updates it rather than adding
		// another row for server id -1.
		report = srmanager.getEconomyDayReport(statdate, -1L);
		if(report == null){
			report = new EconomyDayReport();
		}
		
		report.setExpensearpu((long)expensearpu);
		report.setExpenseavguserlevel(expenseuseravglevel);
		report.setExpenseusernum((long)expenseusernum);
		report.setExpenseyuanbao(expenseamount);
		report.setFirstexpenseavguserlevel(firstexpenseuseravglevel);
		report.setFirstsavingavguserlevel(firstsavinguseravglevel);
		report.setLoginusernum((long)loginnum);
		report.setSavingarpu((long)savingarpu);
		report.setSavingavguserlevel(savinguseravglevel);
		report.setSavingrmb(savingrmbamount);
		report.setSavingrmbarpu(savingrmbarpu);
		report.setSavingusernum(savingyuanbaousernum);
		report.setSavingyuanbao(savingyuanbaoamont);
		// statdate is stored as given, including any time of day the caller passed.
		report.setStatday(statdate);
		report.setServerid(-1L);
		
		srmanager.updateEconomyDayReport(report);
		
		logger.info("[创建经济统计] [id:" + report.getId() + "] [日期:" + DateUtil.formatDate(statdate, "yyyy-MM-dd") + "] [所有服务器]");
		
		//每个游戏服统计数据
		List<Server> slist = smanager.getServers();
		// Each server repeats the same calculation filtered by its id, reusing the locals above;
		// every one of them is reassigned before it is stored.
		for(Server server:slist){
			long sid = server.getId();
			savingrmbamount = symanager.getSavingRmbAmount(sid, start,end);
			savingyuanbaoamont = symanager.getSavingYuanbaoAmount(sid, start, end);
			savingyuanbaousernum = symanager.getSavingYuanbaoUsernum(sid, start, end);
			expenseamount=   pemanager.getExpenseAmount(start, end,sid,CurrencyType.RMB_YUANBAO);
			expenseusernum= pemanager.getExpenseUserNum(start, end,sid,CurrencyType.RMB_YUANBAO);
			savingarpu =0;
			savingrmbarpu =0.0f;
			if(savingyuanbaousernum > 0 ){
				savingarpu = (int)NumberUtils.round(new Float(savingyuanbaoamont)/new Float(savingyuanbaousernum),1);
				savingrmbarpu = NumberUtils.round(new Float(savingrmbamount)/new Float(savingyuanbaousernum),1);
			}
			expensearpu = 0;
			if(expenseusernum > 0){
				expensearpu = (int)NumberUtils.round(new Float(expenseamount)/new Float(expenseusernum),1);
			}
			loginnum = plmanager.getLoginUserNum(start, end,sid);
			savinguseravglevel = symanager.getSavingYuanbaoUserAvgLevel(sid,start, end);
			firstsavinguseravglevel = symanager.getFirstSavingYuanbaoUserAvgLevel(sid,start, end);
			expenseuseravglevel = pemanager.getExpenseUserAvgLevel(start, end, sid,CurrencyType.RMB_YUANBAO);
			firstexpenseuseravglevel = pemanager.getFirstExpenseUserAvgLevel(start, end, sid,CurrencyType.RMB_YUANBAO);
			report = srmanager.getEconomyDayReport(statdate, sid);
			if(report == null){
				report = new EconomyDayReport();
			}
			report.setExpensearpu((long)expensearpu);
			report.setExpenseavguserlevel(expenseuseravglevel);
			report.setExpenseusernum((long)expenseusernum);
			report.setExpenseyuanbao(expenseamount);
			report.setFirstexpenseavguserlevel(firstexpenseuseravglevel);
			report.setFirstsavingavguserlevel(firstsavinguseravglevel);
			report.setLoginusernum((long)loginnum);
			report.setSavingarpu((long)savingarpu);
			report.setSavingavguserlevel(savinguseravglevel);
			report.setSavingrmb(savingrmbamount);
			report.setSavingrmbarpu(savingrmbarpu);
			report.setSavingusernum(savingyuanbaousernum);
			report.setSavingyuanbao(savingyuanbaoamont);
			report.setStatday(statdate);
			report.setServerid(sid);
			
			srmanager.updateEconomyDayReport(report);
			
			logger.info("[创建经济统计] [id:" + report.getId() + "] [日期:" + DateUtil.formatDate(statdate, "yyyy-MM-dd") + "] ["+server.getName()+"]");
		}
	}
}
