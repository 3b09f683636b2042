/*
 * Builds weekly economy statistics and stores them as EconomyWeekReport rows through the injected
 * DAO, alongside plain create, read, page, update and delete calls that forward to that DAO.
 * execute turns its arguments into a start and an end week number, then walks one week at a time
 * from start to end, calling genEconomyWeekReport for each week. That method takes a one-week
 * window starting on a Sunday and reads saving, expense, login and level figures for it from the
 * other managers' singletons. It computes the per-user averages and writes them into an existing
 * or new report row. initialize must run first, since getInstance returns null until then and
 * genEconomyWeekReport reads and writes reports through it.
 */
package com.brivavex.stat.service;

import com.brivavex.stat.dao.EconomyWeekReportDAO;
import com.brivavex.stat.model.CurrencyType;
import com.brivavex.stat.model.EconomyWeekReport;
import com.brivavex.stat.model.Server;
import com.brivavex.tools.text.DateUtil;
import com.brivavex.tools.text.NumberUtils;
import com.brivavex.tools.timer.Executable;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Scheduled task that builds weekly economy reports, keyed by a "YYYYww" week number. For each
 * week it writes one all-servers row with serverid -1, then one row per server.
 */
public class EconomyWeekReportManager implements Executable {
	
	/**
	 * Holds the last instance that ran initialize and stays null before that, so getInstance and
	 * genEconomyWeekReport both depend on initialize having been called.
	 */
	protected static EconomyWeekReportManager m_self = null;
	
	public static EconomyWeekReportManager getInstance(){ return m_self;}
	
	protected final static Log logger = LogFactory.getLog(EconomyWeekReportManager.class);
	
	/**
	 * Injected through setEconomyWeekReportDAO; every data method forwards to it, so it must be
	 * set before any of them runs.
	 */
	protected EconomyWeekReportDAO economyWeekReportDAO;
	
	public void initialize() throws Exception{
		m_self = this;
		
		System.out.println("[" + EconomyWeekReportManager.class.getName() + "] [initialized]");
		logger.info("[" + EconomyWeekReportManager.class.getName() + "] [initialized]");
	}
	
	public EconomyWeekReport createEconomyWeekReport(EconomyWeekReport eco) {
		economyWeekReportDAO.save(eco);
		return eco;
	}
	
	public EconomyWeekReport getEconomyWeekReport(long id) {
		EconomyWeekReport eco = economyWeekReportDAO.findById(id); 
		return eco;
	}
	
	/**
	 * Queries the range week..week for one server and returns the first match, or null when the
	 * list is null or empty; genEconomyWeekReport passes -1 here to find the all-servers row it
	 * stores.
	 */
	public EconomyWeekReport getEconomyWeekReport(int week, long serverid){
		List<EconomyWeekReport> list = economyWeekReportDAO.findPageRowsByStatweek(serverid, week, week);
		if(list!=null && list.size()>0) 
			return list.get(0);
		else 
			return null;
	}
	public int getCount() {
		return economyWeekReportDAO.getRowNum();
	}

	public List getEconomyWeekReports() {
		return economyWeekReportDAO.findAll();
	}
	
	public List getEconomyWeekReports(int start, int length) {
		return economyWeekReportDAO.findPageRows(start, length);
	}
	public List getEconomyWeekReportsByStatWeek(int startweek, int endweek){
		return economyWeekReportDAO.findPageRowsByStatweek(startweek, endweek);
	}
	public List getEconomyWeekReports(Server server, int startweek, int endweek){
		return economyWeekReportDAO.findPageRowsByStatweek(server.getId(), startweek, endweek);
	}
	
	public void updateEconomyWeekReport(EconomyWeekReport eco) {
		economyWeekReportDAO.attachDirty(eco);
	}

	/**
	 * Does nothing when no row has the given id.
	 */
	public void deleteEconomyWeekReport(long id) {
		EconomyWeekReport eco = getEconomyWeekReport(id);
		if (eco != null) {
			economyWeekReportDAO.delete(getEconomyWeekReport(id));
		}

	}

	public EconomyWeekReportDAO getEconomyWeekReportDAO() {
		return economyWeekReportDAO;
	}

	public void setEconomyWeekReportDAO(EconomyWeekReportDAO economyWeekReportDAO) {
		this.economyWeekReportDAO = economyWeekReportDAO;
	}

	
	/**
	 * Accepts three argument forms: one unsigned number as a single week, one negative number -N
	 * as a range ending with last week, or two numbers as start and end weeks. An empty array
	 * returns at once, and any other single argument leaves both weeks at 0, which is logged as an
	 * error below.
	 */
	public void execute(String[] args) {
		if(args.length == 0) return;
		int startweek = 0;
		int endweek = 0;
		if(args.length==1 && args[0].matches("\\d+")){
			//单周统计
			startweek = Integer.parseInt(args[0]);
			endweek = startweek;
		}else if(args.length==1 && args[0].matches("-\\d+")){
			//当前周的 参数必须是负数   -10代表10周前
			Calendar cal = Calendar.getInstance();
			// This moves to Monday 00:00 of the current week and then
			// back one week, so the end is last week.
			cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.add(Calendar.WEEK_OF_YEAR, -1);
			endweek = Integer.parseInt(DateUtil.formatDate(cal.getTime(), "YYYYww"));
			int weeks = Integer.parseInt(args[0]);
			// With -10 the calendar moves 9 more weeks back from the end week, so start and end
			// span 10 weeks inclusive, the last of them being the week before the current one.
			cal.add(Calendar.WEEK_OF_YEAR, weeks+1);
			startweek = Integer.parseInt(DateUtil.formatDate(cal.getTime(), "YYYYww"));
		}
		if(args.length == 2){
			// Two arguments are parsed with no format check, so a non-numeric one throws
			// NumberFormatException.
			startweek = Integer.parseInt(args[0]);
			endweek = Integer.parseInt(args[1]);
		}
		if(startweek==0 || endweek == 0){
			logger.error("[执行任务] [时间错误] [" + startweek + "] [" + endweek + "]");
			return;
		}
		if(startweek>endweek){
			logger.error("[执行任务] [开始时间比结束时间大] [" + startweek + "] [" + endweek + "]");
			return;
		}
		//循环直到时间跑到这天
		//开始时间
		Calendar cal = Calendar.getInstance();
		// startweek is parsed to a date and formatted back, so dstr has the same form that the
		// loop produces on each step.
		cal.setTime(DateUtil.parseDate(String.valueOf(startweek), "YYYYww"));
		String dstr = DateUtil.formatDate(cal.getTime(), "YYYYww");
		String estr = String.valueOf(endweek);
		// The loop stops only when the formatted week string equals endweek exactly, so endweek
		// must be a value this format yields. The loop stops before handling endweek itself, which
		// the call after it covers; with start equal to end the body never runs and only that
		// final call is made.
		while(!dstr.equals(estr)){
			genEconomyWeekReport(Integer.parseInt(DateUtil.formatDate(cal.getTime(), "YYYYww")));
			cal.add(Calendar.WEEK_OF_YEAR, 1);
			dstr = DateUtil.formatDate(cal.getTime(), "YYYYww");
		}
		//最后处理一下当天的
		genEconomyWeekReport(Integer.parseInt(DateUtil.formatDate(cal.getTime(), "YYYYww")));
		
		logger.info("[execute_task] [start:" + startweek + "] [end:" + endweek + "]");
	}
	
	
	/**
	 * Every figure comes from the other managers' singletons, which must all be initialized before
	 * this runs. The same local variables serve the all-servers pass and then each server in turn.
	 */
	public void genEconomyWeekReport(int statweek){
		PlayerStatManager psmanager = PlayerStatManager.getInstance();
		PlayerExpenseManager pemanager = PlayerExpenseManager.getInstance();
		PlayerLoginManager plmanager = PlayerLoginManager.getInstance();
		PlayerSavingManager psamanager = PlayerSavingManager.getInstance();
		SavingYuanbaoManager symanager = SavingYuanbaoManager.getInstance();
		ServerManager smanager = ServerManager.getInstance();
		EconomyWeekReportManager srmanager = getInstance();
		Calendar cal  = Calendar.getInstance();
		cal.setTime(DateUtil.parseDate(String.valueOf(statweek), "YYYYww"));
		
		//以0点为标准的那周日
		cal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		// Start sits 1 ms after Sunday 00:00 and end at exactly 00:00 one week later, so two
		// neighbouring weeks never share a boundary instant.
		cal.set(Calendar.MILLISECOND, 1);
		Date start = cal.getTime();
		//下一周
		cal.add(Calendar.WEEK_OF_YEAR, 1);
		cal.set(Calendar.MILLISECOND, 0);
		Date end = cal.getTime();
		
		//获得所有，所有服务器的
		long savingrmbamount = symanager.getSavingRmbAmount(start, end);
		long savingyuanbaoamont = symanager.getSavingYuanbaoAmount(start, end);
		long savingyuanbaousernum = symanager.getSavingYuanbaoUsernum(start, end);
		long expenseamount = pemanager.getExpenseAmount(start, end, CurrencyType.RMB_YUANBAO);
		int expenseusernum = pemanager.getExpenseUserNum(start, end, CurrencyType.RMB_YUANBAO);
        int savingarpu = 0;
        float savingrmbarpu = 0;
        // The averages stay 0 when no one saved, which avoids dividing by a zero user count. For
        // 1000 yuanbao over 3 users, the quotient 333.33 goes through NumberUtils.round with 1 and
        // is then cast to int, storing 333, while savingrmbarpu keeps the float.
        if(savingyuanbaousernum>0){
            savingarpu = (int)NumberUtils.round(new Float(savingyuanbaoamont)/new Float(savingyuanbaousernum),1);
            savingrmbarpu = NumberUtils.round(new Float(savingrmbamount)/new Float(savingyuanbaousernum),1);
        }
        int expensearpu = 0;
        if(expenseusernum>0){
            expensearpu = (int)NumberUtils.round(new Float(expenseamount)/new Float(expenseusernum),1);
        }
        int loginnum = plmanager.getLoginUserNum(start, end);
        float savinguseravglevel = symanager.getSavingYuanbaoUserAvgLevel(start, end);
        float firstsavinguseravglevel = symanager.getFirstSavingYuanbaoUserAvgLevel(start, end);
        float expenseuseravglevel = pemanager.getExpenseUserAvgLevel(start, end, CurrencyType.RMB_YUANBAO);
        float firstexpenseuseravglevel = pemanager.getFirstExpenseUserAvgLevel(start, end, CurrencyType.RMB_YUANBAO);
        // The stored all-servers row for this week is reused when there is one, so rerunning a
        // week rewrites that row's figures instead of starting a new object.
        EconomyWeekReport report = srmanager.getEconomyWeekReport(statweek, -1L);
        if(report==null){
        	report = new EconomyWeekReport();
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
        report.setStatweek((long)statweek);
        report.setStatdate(start);
        report.setServerid(-1L);
        srmanager.updateEconomyWeekReport(report);
        logger.info("[创建周经济统计] [id:" + report.getId() + "] [周:" + statweek + "] [日期:" + DateUtil.formatDate(start, "yyyy-MM-dd") + "~" + DateUtil.formatDate(end, "yyyy-MM-dd") + "] [所有服务器]");
        // The per-server pass repeats the same queries with the server id added.
        for(Server server : smanager.getServers()){
        	long sid = server.getId();
        	
        	savingrmbamount = symanager.getSavingRmbAmount(sid, start, end);
        	savingyuanbaoamont = symanager.getSavingYuanbaoAmount(sid, start, end);
        	savingyuanbaousernum = symanager.getSavingYuanbaoUsernum(sid, start, end);
        	expenseamount = pemanager.getExpenseAmount(start, end, sid, CurrencyType.RMB_YUANBAO);
        	expenseusernum = pemanager.getExpenseUserNum(start, end, sid, CurrencyType.RMB_YUANBAO);
        	// These are reset for every server because the branches below assign them only when
        	// users exist; without the reset, a server with no payers would inherit the previous
        	// server's averages.
        	savingarpu = 0;
        	savingrmbarpu = 0;
	        if(savingyuanbaousernum>0){
	            savingarpu = (int)NumberUtils.round(new Float(savingyuanbaoamont)/new Float(savingyuanbaousernum),1);
	            savingrmbarpu = NumberUtils.round(new Float(savingrmbamount)/new Float(savingyuanbaousernum),1);
	        }
	        expensearpu = 0;
	        if(expenseusernum>0){
	            expensearpu = (int)NumberUtils.round(new Float(expenseamount)/new Float(expenseusernum),1);
	        }
	        loginnum = plmanager.getLoginUserNum(start, end, sid);
	        savinguseravglevel = symanager.getSavingYuanbaoUserAvgLevel(sid, start, end);
	        firstsavinguseravglevel = symanager.getFirstSavingYuanbaoUserAvgLevel(sid, start, end);
	        expenseuseravglevel = pemanager.getExpenseUserAvgLevel(start, end, sid, CurrencyType.RMB_YUANBAO);
	        firstexpenseuseravglevel = pemanager.getFirstExpenseUserAvgLevel(start, end, sid, CurrencyType.RMB_YUANBAO);
	        // Same lookup as for the all-servers row, this time keyed by this server's id.
	        report = srmanager.getEconomyWeekReport(statweek, sid);
	        if(report==null){
	        	report = new EconomyWeekReport();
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
	        report.setStatweek((long)statweek);
	        report.setStatdate(start);
	        report.setServerid(sid);
	        srmanager.updateEconomyWeekReport(report);
	        logger.info("[创建周经济统计] [id:" + report.getId() + "] [周:" + statweek + "] [日期:" + DateUtil.formatDate(start, "yyyy-MM-dd") + "~" + DateUtil.formatDate(end, "yyyy-MM-dd") + "] [所有服务器]");
        }
        
	}

}
