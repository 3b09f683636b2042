/*
 * Builds and stores monthly economy statistics, one row per month for the whole game under server
 * id -1 and one per server. Months travel as six-digit yyyyMM integers: execute turns its
 * arguments into a start and an end month and walks them one month at a time through
 * genEconomyMonthReport. That method converts the month to a date window, pulls saving, spending,
 * login and level figures from the other stat managers' singletons, and derives per-user averages.
 * It then updates the matching stored row or creates one. The DAO is injected by setter, and
 * getInstance returns an instance only after initialize has run.
 */
package com.brivavex.stat.service;

import com.brivavex.stat.dao.EconomyMonthReportDAO;
import com.brivavex.stat.model.CurrencyType;
import com.brivavex.stat.model.EconomyMonthReport;
import com.brivavex.stat.model.Server;
import com.brivavex.tools.text.DateUtil;
import com.brivavex.tools.text.NumberUtils;
import com.brivavex.tools.timer.Executable;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class EconomyMonthReportManager implements Executable{
	/**
	 * Assigned by initialize. genEconomyMonthReport reads and writes reports through this instance
	 * rather than through this, so initialize must run first.
	 */
	protected static EconomyMonthReportManager m_self = null;
	protected static final Log logger = LogFactory.getLog(EconomyMonthReportManager.class);
	protected EconomyMonthReportDAO economyMonthReportDAO;
	
	public static EconomyMonthReportManager getInstance(){
		return m_self;
	}

	public void initialize() throws Exception{
		m_self = this;
		System.out.println("[" + EconomyMonthReportManager.class.getName() + "] [initialized]");
		logger.info("["+ EconomyMonthReportManager.class.getName() + "] [initialized]");
	}
	
	public EconomyMonthReport createEconomyMonthReport(EconomyMonthReport EconomyMonthReport)
	{
		economyMonthReportDAO.save(EconomyMonthReport);
		return EconomyMonthReport;
	}
	
	public EconomyMonthReport getEconomyMonthReport(long id)
	{
		EconomyMonthReport EconomyMonthReport = economyMonthReportDAO.findById(id);
		return EconomyMonthReport;
	}
	
	/**
	 * Looks up the row for one yyyyMM month and server by querying the range month..month; -1
	 * selects the all-server row. Returns the first match, or null when nothing is found, which
	 * makes genEconomyMonthReport build a new report.
	 */
	public EconomyMonthReport getEconomyMonthReport(int month,long serverid){
		List<EconomyMonthReport> list = this.economyMonthReportDAO.findPageRowsByStatmonth(serverid,month, month);
		if(list != null && list.size() > 0){
			return list.get(0);
		}else{
			return null;
		}
	}
	
	public int getCount()
	{
		return economyMonthReportDAO.getRowNum();
	}
	
	public List getEconomyMonthReports()
	{
		return economyMonthReportDAO.findAll();
	}
	public List getEconomyMonthReports(int start,int length){
		return economyMonthReportDAO.findPageRows(start, length);
	}
	
	/**
	 * Passes the month range to the DAO's two-argument query, without the server id that the
	 * overload below adds.
	 */
	public List getEconomyMonthReportsByStatWeek(int startmonth,int endmonth){
		return economyMonthReportDAO.findPageRowsByStatmonth(startmonth, endmonth);
	}
	
	public List getEconomyMonthReports(Server server,int startmonth,int endmonth){
		return economyMonthReportDAO.findPageRowsByStatmonth(server.getId(), startmonth, endmonth);
	}
	
	public void updateEconomyMonthReport(EconomyMonthReport d){
		this.economyMonthReportDAO.attachDirty(d);
	}
	
	public void deleteEconomyMonthReport(long id)
	{
		
		// An id with no stored row does nothing.
		EconomyMonthReport d = getEconomyMonthReport(id);
		if(d != null)
		{
			economyMonthReportDAO.delete(getEconomyMonthReport(id));
		}
	}

	/**
	 * @return the economyMonthReportDAO
	 */
	public EconomyMonthReportDAO getEconomyMonthReportDAO() {
		return economyMonthReportDAO;
	}

	/**
	 * @param economyMonthReportDAO the economyMonthReportDAO to set
	 */
	public void setEconomyMonthReportDAO(EconomyMonthReportDAO economyMonthReportDAO) {
		this.economyMonthReportDAO = economyMonthReportDAO;
	}
	
	/**
	 * Accepted arguments are one unsigned yyyyMM number for a single month, one negative number -N
	 * for the N months ending last month, or two yyyyMM numbers for an inclusive range. No
	 * arguments returns at once. Any other shape leaves a month at 0, which is logged as an error.
	 */
	public void execute(String[] args) {
		if(args.length == 0){
			return;
		}
		int startmonth = 0 ;
		int endmonth = 0;
		if(args.length ==1 && args[0].matches("\\d+")){
			startmonth = Integer.parseInt(args[0]);
			endmonth = startmonth;
		}else if(args.length ==1 && args[0].matches("-\\d+")){
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.DAY_OF_MONTH, 1);
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.add(Calendar.MONTH, -1);
			endmonth = Integer.parseInt(DateUtil.formatDate(cal.getTime(),"yyyyMM"));
			int months = Integer.parseInt(args[0]);
			cal.add(Calendar.MONTH,months+1);
			startmonth = Integer.parseInt(DateUtil.formatDate(cal.getTime(),"yyyyMM"));
		}
		if(args.length == 2){
			startmonth = Integer.parseInt(args[0]);
			endmonth = Integer.parseInt(args[1]);
		}

		if(startmonth != 0 && endmonth != 0){
			// yyyyMM integers sort in the same order as the months they name, so a plain integer
			// comparison catches a reversed range.
			if(startmonth > endmonth){
				logger.error("[执行任务] [开始时间比结束时间大] [" + startmonth + "] [" + endmonth + "]");
				return;
			}
			Calendar cal = Calendar.getInstance();
			// The loop stops when the formatted month equals String.valueOf(endmonth), so both
			// values must be six-digit yyyyMM numbers naming real months. Months before endmonth
			// are generated inside the loop, and endmonth itself after it.
			cal.setTime(DateUtil.parseDate(String.valueOf(startmonth), "yyyyMM"));
			String dstr = DateUtil.formatDate(cal.getTime(), "yyyyMM");
			String estr = String.valueOf(endmonth);
			while(!(dstr.equals(estr))){
				this.genEconomyMonthReport(Integer.parseInt(DateUtil.formatDate(cal.getTime(), "yyyyMM")));
				cal.add(Calendar.MONTH, 1);
				dstr = DateUtil.formatDate(cal.getTime(), "yyyyMM");
			}
			this.genEconomyMonthReport(Integer.parseInt(DateUtil.formatDate(cal.getTime(), "yyyyMM")));
			logger.info("[execute_task] [start:" + startmonth + "] [end:" + endmonth + "]");
			return;
		}else{
			logger.error("[执行任务] [时间错误] [" + startmonth + "] [" + endmonth + "]");
		}
	}
	
	
	/**
	 * Recomputes statmonth's figures, first for all servers and then for each server from
	 * ServerManager, overwriting any rows already stored for that month.
	 */
	public void genEconomyMonthReport(int statmonth){
		
		PlayerStatManager.getInstance();
		PlayerExpenseManager pemanager = PlayerExpenseManager.getInstance();
		PlayerLoginManager plmanager = PlayerLoginManager.getInstance();
		PlayerSavingManager.getInstance();
		SavingYuanbaoManager symanager = SavingYuanbaoManager.getInstance();
		ServerManager smanager = ServerManager.getInstance();
		EconomyMonthReportManager srmanager = EconomyMonthReportManager.getInstance();
		Calendar cal = Calendar.getInstance();
		// The window starts at 00:00:00.001 on the first of the month and ends at 00:00:00.000 on
		// the first of the next. Calendar supplies each month's length, so 28-day and 31-day
		// months are both spanned exactly.
		cal.setTime(DateUtil.parseDate(String.valueOf(statmonth), "yyyyMM"));
		cal.set(Calendar.DAY_OF_MONTH, 1);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 1);
		Date start = cal.getTime();
		cal.add(Calendar.MONTH, 1);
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
		EconomyMonthReport report = null;
		
		//游戏全服统计数据
		savingrmbamount = symanager.getSavingRmbAmount(start,end);
		savingyuanbaoamont = symanager.getSavingYuanbaoAmount(start, end);
		savingyuanbaousernum = symanager.getSavingYuanbaoUsernum(start, end);
		expenseamount=   pemanager.getExpenseAmount(start, end,CurrencyType.RMB_YUANBAO);
		expenseusernum= pemanager.getExpenseUserNum(start, end,CurrencyType.RMB_YUANBAO);
		savingarpu =0;
		savingrmbarpu =0.0f;
		// Averages are computed only when the user count is positive, so an empty month stores 0
		// instead of dividing by zero. The yuanbao averages are cast to int after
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
		
		// Fetching the stored aggregate row first means rerunning a month updates it in place
		// rather than adding a second row for server id -1.
		report = srmanager.getEconomyMonthReport(statmonth, -1L);
		if(report == null){
			report = new EconomyMonthReport();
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
		// Both the yyyyMM value and the window's start instant are stored; getEconomyMonthReport
		// finds rows by the yyyyMM value.
		report.setStatmonth((long)statmonth);
		report.setStatdate(start);
		report.setServerid(-1L);
		
		srmanager.updateEconomyMonthReport(report);
		
		// The logged range ends on the first day of the following month, because end is that
		// instant.
		logger.info("[创建月经济统计] [id:" + report.getId() + "] [月:" + statmonth + "] [日期:" + DateUtil.formatDate(start, "yyyy-MM-dd") + "~" + DateUtil.formatDate(end, "yyyy-MM-dd") + "] [所有服务器]");
		
		//每个游戏服统计数据
		List<Server> slist = smanager.getServers();
		// Per-server pass: the same figures filtered by server id, with the shared locals
		// reassigned for each server before they are stored.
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
			report = srmanager.getEconomyMonthReport(statmonth, sid);
			if(report == null){
				report = new EconomyMonthReport();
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
			report.setStatmonth((long)statmonth);
			report.setStatdate(start);
			report.setServerid(sid);
			
			// Both found and newly created reports are handed to attachDirty here.
			srmanager.updateEconomyMonthReport(report);
			
			logger.info("[创建月经济统计] [id:" + report.getId() + "] [月:" + statmonth + "] [日期:" + DateUtil.formatDate(start, "yyyy-MM-dd") + "~" + DateUtil.formatDate(end, "yyyy-MM-dd") + "] [" + server.getName() + "]");
		}
	}
	
	
}
