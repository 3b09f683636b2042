/*
 * Builds and stores daily economy statistics for three currency types, and wraps the DAO for those
 * report rows. execute turns its arguments into a range of days and calls genExpenseSavingReport
 * once per day. That method queries PlayerExpenseManager and PlayerSavingManager for yuanbao, game
 * money and bind yuanbao figures, first over all servers (stored under server id -1) and then for
 * each server from ServerManager. Each row is looked up by date and server id and overwritten if
 * found, otherwise a new one is filled in. genExpenseSavingReport reaches this class through
 * getInstance, so initialize must have run first.
 */
package com.brivavex.stat.service;

import com.brivavex.stat.dao.ExpenseSavingReportDAO;
import com.brivavex.stat.model.CurrencyType;
import com.brivavex.stat.model.ExpenseSavingReport;
import com.brivavex.stat.model.Server;
import com.brivavex.tools.text.DateUtil;
import com.brivavex.tools.timer.Executable;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ExpenseSavingReportManager implements Executable{

	/**
	 * Set by initialize and returned by getInstance. It is null until initialize runs, and the
	 * last instance to call initialize replaces any earlier one.
	 */
	protected static ExpenseSavingReportManager m_self = null;
	
	protected static final Log logger = LogFactory.getLog(ExpenseSavingReportManager.class);
	
	protected ExpenseSavingReportDAO expenseSavingReportDAO;
	
	
	public static ExpenseSavingReportManager getInstance() {
		return m_self;
	}

	public void initialize() throws Exception {
		m_self = this;
		System.out.println("["+ExpenseSavingReportManager.class.getName()+"] [initialized]");
		logger.info("["+ExpenseSavingReportManager.class.getName()+"] [initialized]");
	}
	
	/**
	 * Returns the same object it was handed, after the DAO has saved it.
	 */
	public ExpenseSavingReport createExpenseSavingReport(ExpenseSavingReport report) {
		
		expenseSavingReportDAO.save(report);
		return report;
		
	}

	public ExpenseSavingReport getExpenseSavingReport (long id) {
		ExpenseSavingReport report = expenseSavingReportDAO.findById(id);
		return report;
	}

	/**
	 * Returns the first row the DAO gives for this server and day, or null when the list is null
	 * or empty. Both bounds of the range are the same instant, a copy of statdate.
	 * genExpenseSavingReport uses this lookup with id -1 for the total row.
	 */
	public ExpenseSavingReport getExpenseSavingReport (Date statdate,long serverid) {
		List<ExpenseSavingReport> list = expenseSavingReportDAO.findPageRows(serverid, statdate, 
				new Date(statdate.getTime()));
		if(list!=null && list.size()>0){
			return list.get(0);
		}
		return null;
	}

	/**
	 * Passes statdate as both bounds, as the single-server lookup does, but without a server id.
	 */
	public List<ExpenseSavingReport> getAllExpenseSavingReport (Date statdate) {
		List<ExpenseSavingReport> list = expenseSavingReportDAO.findByStatdate(statdate, new Date(statdate.getTime()));
		return list;
	}

	
	
	public int getCount() {
		return expenseSavingReportDAO.getRowNum();
	}
	
	public List getExpenseSavingReports(){
		return expenseSavingReportDAO.findAll();
	}
	
	public List getExpenseSavingReports(int start, int length){
		
		return expenseSavingReportDAO.findPageRows(start, length);
		
	}

	/**
	 * genExpenseSavingReport sends both fetched rows and newly built reports through this method.
	 */
	public void updateExpenseSavingReport(ExpenseSavingReport d){
		expenseSavingReportDAO.attachDirty(d);
	}
	
	public void deleteExpenseSavingReport (long id) {
		
		// The null check means an unknown id does nothing, and delete is never handed a missing
		// row.
		ExpenseSavingReport d = getExpenseSavingReport(id);
		if(d!=null) {
			expenseSavingReportDAO.delete(getExpenseSavingReport(id));
		}
		return ;
		
	}

	
	public ExpenseSavingReportDAO getExpenseSavingReportDAO() {
		return expenseSavingReportDAO;
	}

	public void setExpenseSavingReportDAO(ExpenseSavingReportDAO expenseSavingReportDAO) {
		this.expenseSavingReportDAO = expenseSavingReportDAO;
	}

	/**
	 * Accepts three forms: one yyyy-MM-dd day, one negative number of days back, or two yyyy-MM-dd
	 * days as start and end. Any other input leaves start or end null, and that is logged as an
	 * error.
	 */
	public void execute(String[] args) {
		// With no arguments the task returns without logging anything.
		if(args.length==0) return ;
		
		
		Date start = null;
		Date end = null;
		if(args.length==1 && args[0].matches("\\d+-\\d+-\\d+")){
			start = DateUtil.parseDate(args[0] , "yyyy-MM-dd");
			end = new Date(start.getTime());
			
		} else if(args.length==1 && args[0].matches("-\\d+")){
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
		// Both arguments are parsed as yyyy-MM-dd. The pattern check used for the single-date form
		// is not applied here.
		if(args.length==2){
			start = DateUtil.parseDate(args[0] , "yyyy-MM-dd");
			end = DateUtil.parseDate(args[1] , "yyyy-MM-dd");
		}
		if(start==null || end==null){
			logger.error("[执行任务] [时间错误] ["+start+"] ["+end+"]");
			return ;
		}
		// Guards the loop below, which stops only when the day string reaches end's. A start after
		// end would never reach it.
		if(start.getTime()>end.getTime()){
			logger.error("[执行任务] [开始时间比结束时间大] ["+start+"] ["+end+"]");
			return ;
		}
		Calendar cal = Calendar.getInstance();
		cal.setTime(start);
		
		String dstr =  DateUtil.formatDate(cal.getTime() , "yyyy-MM-dd");
		String estr = DateUtil.formatDate(end , "yyyy-MM-dd");
		
		// Days are compared as yyyy-MM-dd strings, so time-of-day differences between start and
		// end don't matter. The end day itself is generated after the loop. If start and end fall
		// on the same day, the loop body never runs and only that day is generated.
		while(!dstr.equals(estr)){
			Date d = cal.getTime();
			genExpenseSavingReport(d);
			cal.add(Calendar.DAY_OF_YEAR, 1);
			dstr =  DateUtil.formatDate(cal.getTime() , "yyyy-MM-dd");
		}
		genExpenseSavingReport(cal.getTime());
		
		logger.info("[execute_task] [start:"+DateUtil.formatDate(start, "yyyy-MM-dd")+"] [end:"+DateUtil.formatDate(end, "yyyy-MM-dd")+"]");
		
		
		
	}
	
	/**
	 * Recomputes one day's figures for all servers together and for each server, and writes them
	 * into report rows.
	 */
	public void genExpenseSavingReport(Date statdate){
		PlayerExpenseManager pemanager = PlayerExpenseManager.getInstance();
		PlayerSavingManager ppsmanager = PlayerSavingManager.getInstance();
		ServerManager smanager = ServerManager.getInstance();
		ExpenseSavingReportManager srmanager = ExpenseSavingReportManager.getInstance();
		
		Date start = null;
		Date end = null;
		Calendar cal = Calendar.getInstance();
		
		// For a statdate at 15:30, start becomes 00:00:00.001 of that day and end becomes
		// 00:00:00.000 of the next day, both in the default time zone.
		cal.setTime(statdate);
		cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 1);
        start = cal.getTime();
        cal.add(Calendar.DAY_OF_YEAR, 1);
        cal.set(Calendar.MILLISECOND, 0);
        end = cal.getTime();
        ////yuanbao begin////////////////////////////////////////////////////////////////////////
        long yuanbaoexpense = pemanager.getExpenseAmount(start, end, CurrencyType.RMB_YUANBAO);
        // The totals use the ...UserNum methods, while the per-server loop uses ...PlayerNum and
        // getGameProduceUniPlayerNum. Yuanbao gets no produce figure, and bind yuanbao gets no
        // circulate figure.
        long yuanbaocirculate = ppsmanager.getCirculateAmount(start, end, CurrencyType.RMB_YUANBAO);
        long yuanbaoexpenseplayernum = pemanager.getExpenseUserNum(start, end, CurrencyType.RMB_YUANBAO);
        long yuanbaocirculateplayernum = ppsmanager.getCirculateUserNum(start, end, CurrencyType.RMB_YUANBAO);
        ////yuanbao end/////////////////////////////////////////////////////////////////////////////
        ////tongqian begin//////////////////////////////////////////////////////////////////////////
        long moneyproduce = ppsmanager.getGameProduceAmount(start, end, CurrencyType.GAME_MONEY);
        long moneyexpense = pemanager.getExpenseAmount(start, end, CurrencyType.GAME_MONEY);
        long moneycirculate = ppsmanager.getCirculateAmount(start, end, CurrencyType.GAME_MONEY);
        long moneyproduceplayernum = ppsmanager.getGameProduceUserNum(start, end, CurrencyType.GAME_MONEY);
        long moneyexpenseplayernum = pemanager.getExpenseUserNum(start, end, CurrencyType.GAME_MONEY);
        long moneycirculateplayernum = ppsmanager.getCirculateUserNum(start, end, CurrencyType.GAME_MONEY);
        //tongqian end/////////////////////////////////////////////////////////////////////////////
        ///////////////bindyuanbao begin
        long bindyuanbaoproduce = ppsmanager.getGameProduceAmount(start, end, CurrencyType.BIND_YUANBAO);
        long bindyuanbaoexpense = pemanager.getExpenseAmount(start, end, CurrencyType.BIND_YUANBAO);
        long bindyuanbaoproduceplayernum = ppsmanager.getGameProduceUserNum(start, end, CurrencyType.BIND_YUANBAO);
        long bindyuanbaoexpenseplayernum = pemanager.getExpenseUserNum(start, end, CurrencyType.BIND_YUANBAO);
        ///////////////bindyuanbao end
		//总计
		ExpenseSavingReport report = srmanager.getExpenseSavingReport(statdate, -1L);
		// Server id -1 marks the all-servers row. An existing row for this date and id -1 is
		// overwritten rather than duplicated.
		if(report==null){
			report = new ExpenseSavingReport();
		}
		report.setBindyuanbaoexpense(bindyuanbaoexpense);
		report.setBindyuanbaoexpenseplayernum(bindyuanbaoexpenseplayernum);
		report.setBindyuanbaoproduce(bindyuanbaoproduce);
		report.setBindyuanbaoproduceplayernum(bindyuanbaoproduceplayernum);
		report.setMoneycirculate(moneycirculate);
		report.setMoneycirculateplayernum(moneycirculateplayernum);
		report.setMoneyexpense(moneyexpense);
		report.setMoneyexpenseplayernum(moneyexpenseplayernum);
		report.setMoneyproduce(moneyproduce);
		report.setMoneyproduceplayernum(moneyproduceplayernum);
		report.setServerid(-1L);
		// statdate is stored as given, with whatever time of day it carries, not the
		// midnight-based window start.
		report.setStatdate(statdate);
		report.setYuanbaocirculate(yuanbaocirculate);
		report.setYuanbaocirculateplayernum(yuanbaocirculateplayernum);
		report.setYuanbaoexpense(yuanbaoexpense);
		report.setYuanbaoexpenseplayernum(yuanbaoexpenseplayernum);
		srmanager.updateExpenseSavingReport(report);
		logger.info("[创建新经济统计] [id:"+report.getId()+"] [日期:"+DateUtil.formatDate(statdate, "yyyy-MM-dd")+"] [所有服务器]");
		//各个服务器
		List<Server> slist = smanager.getServers();
		// Each server gets its own row keyed by its id, found or created the same way as the total
		// row. The local variables from the total pass are reassigned here.
		for(Server server : slist){
			long sid = server.getId();
			///////////////////////////元宝
			yuanbaoexpense = pemanager.getExpenseAmount(start, end, sid, CurrencyType.RMB_YUANBAO);
		    yuanbaocirculate = ppsmanager.getCirculateAmount(start, end, sid, CurrencyType.RMB_YUANBAO);
			yuanbaoexpenseplayernum = pemanager.getExpensePlayerNum(start, end, sid, CurrencyType.RMB_YUANBAO);
			yuanbaocirculateplayernum = ppsmanager.getCirculatePlayerNum(start, end, sid, CurrencyType.RMB_YUANBAO);
			/////////////////////////金钱	
			moneyproduce = ppsmanager.getGameProduceAmount(start, end, sid, CurrencyType.GAME_MONEY);
			moneyexpense = pemanager.getExpenseAmount(start, end, sid, CurrencyType.GAME_MONEY);
			moneycirculate = ppsmanager.getCirculateAmount(start, end, sid, CurrencyType.GAME_MONEY);
			moneyproduceplayernum = ppsmanager.getGameProduceUniPlayerNum(start, end, sid, CurrencyType.GAME_MONEY);
			moneyexpenseplayernum = pemanager.getExpensePlayerNum(start, end, sid, CurrencyType.GAME_MONEY);
			moneycirculateplayernum = ppsmanager.getCirculatePlayerNum(start, end, sid, CurrencyType.GAME_MONEY);
			/////////////////////////绑定元宝
			bindyuanbaoproduce = ppsmanager.getGameProduceAmount(start, end, sid, CurrencyType.BIND_YUANBAO);
			bindyuanbaoexpense = pemanager.getExpenseAmount(start, end, sid, CurrencyType.BIND_YUANBAO);	
			bindyuanbaoproduceplayernum = ppsmanager.getGameProduceUniPlayerNum(start, end, sid, CurrencyType.BIND_YUANBAO);
			bindyuanbaoexpenseplayernum = pemanager.getExpensePlayerNum(start, end, sid, CurrencyType.BIND_YUANBAO);
			
			report = srmanager.getExpenseSavingReport(statdate, sid);
			if(report==null){
				report = new ExpenseSavingReport();
			}
			report.setBindyuanbaoexpense(bindyuanbaoexpense);
			report.setBindyuanbaoexpenseplayernum(bindyuanbaoexpenseplayernum);
			report.setBindyuanbaoproduce(bindyuanbaoproduce);
			report.setBindyuanbaoproduceplayernum(bindyuanbaoproduceplayernum);
			report.setMoneycirculate(moneycirculate);
			report.setMoneycirculateplayernum(moneycirculateplayernum);
			report.setMoneyexpense(moneyexpense);
			report.setMoneyexpenseplayernum(moneyexpenseplayernum);
			report.setMoneyproduce(moneyproduce);
			report.setMoneyproduceplayernum(moneyproduceplayernum);
			report.setServerid(sid);
			report.setStatdate(statdate);
			report.setYuanbaocirculate(yuanbaocirculate);
			report.setYuanbaocirculateplayernum(yuanbaocirculateplayernum);
			report.setYuanbaoexpense(yuanbaoexpense);
			report.setYuanbaoexpenseplayernum(yuanbaoexpenseplayernum);
			srmanager.updateExpenseSavingReport(report);
			logger.info("[创建新经济统计] [id:"+report.getId()+"] [日期:"+DateUtil.formatDate(statdate, "yyyy-MM-dd")+"] ["+server.getName()+"]");
		}
	}
	
}
