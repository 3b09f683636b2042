/*
 * Builds daily report rows, one per server plus one row of totals, stores them and serves them
 * back through ServerReportDAO. execute turns its arguments into a day range and calls
 * genServerReport for each day. genServerReport pulls counts from the player stat, login, logout
 * and expense managers and the server list through their getInstance singletons, so all of those
 * must be initialized first. A report already stored for a day and server is fetched and
 * overwritten, so rerunning a day updates its rows instead of adding new ones.
 */
package com.brivavex.stat.service;

import com.brivavex.stat.dao.ServerReportDAO;
import com.brivavex.stat.model.CurrencyType;
import com.brivavex.stat.model.Server;
import com.brivavex.stat.model.ServerReport;
import com.brivavex.tools.text.DateUtil;
import com.brivavex.tools.timer.Executable;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ServerReportManager implements Executable {
	
    
    /**
     * Set by initialize; genServerReport reaches this manager through it.
     */
    protected static ServerReportManager m_self = null;
    
    protected static final Log logger = LogFactory.getLog(ServerReportManager.class);
    
    protected ServerReportDAO serverReportDAO;
    
    public static ServerReportManager getInstance() {
        return m_self;
    }
    
    public void initialize() throws Exception {
        m_self = this;
        System.out.println("[" + ServerReportManager.class.getName() + "] [initialized]");
        logger.info("[" + ServerReportManager.class.getName() + "] [initialized]");
    }
    
    public ServerReport createServerReport(ServerReport serverReport) {
        serverReportDAO.save(serverReport);
        return serverReport;
    }

    public ServerReport getServerReport(long id) {
        ServerReport ServerReport = serverReportDAO.findById(id);
        return ServerReport;
    }
    
    public ServerReport getAllServerReport(Date statdate) {
    	System.out.println("[serverReportDAO:" + serverReportDAO + "] [statdate:" + statdate + "]");
    	// Both range ends are the same instant, statdate; of the rows returned only the first is
    	// used.
    	List<ServerReport> list = serverReportDAO.findPageRows(statdate,new Date(statdate.getTime()));
    	if(list!=null && list.size()>0) {
    		return list.get(0);
    	}
    	return null;
    }
    
    public ServerReport getServerReport(Date statdate,long serverid) {
    	// Same lookup narrowed to one server id; genServerReport calls it with -1 for the totals
    	// row and with each server's id.
    	List<ServerReport> list = serverReportDAO.findPageRows(serverid,statdate,new Date(statdate.getTime()));
    	if(list!=null && list.size()>0) {
    		return list.get(0);
    	}
    	return null;
    }
    
    public int getCount() {
        return serverReportDAO.getRowNum();
    }
    
    public List getServerReports() {
        return serverReportDAO.findAll();
    }
    
    public List getServerReports(int start,int length) {
        return serverReportDAO.findPageRows(start,length);
    }
    
    public List getServerReports(Date start, Date end) {
        return serverReportDAO.findPageRows(start,end);
    }
    
    public List getServerReports(Server server, Date start, Date end) {
        // Unboxes the server id, so the server must have one.
        return serverReportDAO.findPageRows(server.getId().longValue(),start,end);
    }
    
    public void updateServerReport(ServerReport serverReport)
    {
    	// genServerReport calls this for newly built reports as well as fetched ones, instead of
    	// createServerReport.
    	serverReportDAO.attachDirty(serverReport);
    }
    
    public void deleteServerReport(long id) {
    	ServerReport ServerReport = getServerReport(id);
        if(ServerReport != null) {
        	serverReportDAO.delete(getServerReport(id));
        }
    }
    
    public ServerReportDAO getServerReportDAO()
    {
        return this.serverReportDAO;
    }
    
    public void setServerReportDAO(ServerReportDAO serverReportDAO)
    {
        this.serverReportDAO = serverReportDAO;
    }
    
    public void execute(String[] args) {
    	// With no arguments nothing runs and nothing is logged.
    	if(args.length == 0) return;
    	Date start = null;
    	Date end = null;
    	// A single yyyy-MM-dd argument reports just that one day.
    	if(args.length == 1 && args[0].matches("\\d+-\\d+-\\d+")) {
    		start = DateUtil.parseDate(args[0], "yyyy-MM-dd");
    		end = new Date(start.getTime());
    	}
    	else if(args.length == 1 && args[0].matches("-\\d+")) {
    		// a negative day count: the range ends yesterday and reaches back that many days
    		Calendar cal = Calendar.getInstance();
    		cal.set(Calendar.HOUR_OF_DAY, 0);
	        cal.set(Calendar.MINUTE, 0);
	        cal.set(Calendar.SECOND, 0);
	        cal.add(Calendar.DAY_OF_YEAR, -1);
	        end = cal.getTime();
	        // Example: "-7" run on the 10th gives end the 9th and start 9 + (-7 + 1) = the 3rd, so
	        // seven days in all.
	        int ldays = Integer.parseInt(args[0]);
	        cal.add(Calendar.DAY_OF_YEAR, ldays+1);
	        start = cal.getTime();
    	}
    	// Two arguments are the first and last day, both included; any other argument shape leaves
    	// start or end null and ends in the error log below.
    	if(args.length == 2) {
    		start = DateUtil.parseDate(args[0], "yyyy-MM-dd");
			end = DateUtil.parseDate(args[1], "yyyy-MM-dd");
    	}
		if(start!=null && end!=null) {
			if(start.getTime() > end.getTime()) {
				logger.error("[执行任务] [开始时间比结束时间大] [" + start + "] [" + end + "]");
				return;
			}
			Calendar cal = Calendar.getInstance();
			cal.setTime(start);
			// Days are compared as yyyy-MM-dd strings, so the times of day on start and end don't
			// affect when the loop stops; the start > end check above keeps it from stepping past
			// the end day.
			String dstr = DateUtil.formatDate(cal.getTime(), "yyyy-MM-dd");
			String estr = DateUtil.formatDate(end, "yyyy-MM-dd");
			while(!dstr.equals(estr)) {
				genServerReport(cal.getTime());
				cal.add(Calendar.DAY_OF_YEAR, 1);
				dstr = DateUtil.formatDate(cal.getTime(), "yyyy-MM-dd");
			}
			// The loop exits on reaching the end day without reporting it, so this call covers the
			// last day; a one-day range runs only this call.
			genServerReport(cal.getTime());
			logger.info("[execute_task] [start:" + DateUtil.formatDate(start, "yyyy-MM-dd") + "] [end:" + DateUtil.formatDate(end, "yyyy-MM-dd") + "]");
			return;
		}
		logger.error("[执行任务] [时间错误] [" + start + "] [" + end + "]");
	}
    
    public void genServerReport(Date statdate) {
    	PlayerStatManager psmanager = PlayerStatManager.getInstance();
    	PlayerLoginManager plmanager = PlayerLoginManager.getInstance();
    	PlayerLogoutManager plomanager = PlayerLogoutManager.getInstance();
    	PlayerExpenseManager pemanager = PlayerExpenseManager.getInstance();
    	ServerManager smanager = ServerManager.getInstance();
    	ServerReportManager srmanager = ServerReportManager.getInstance();
		Date start = null;
		Date end = null;
		Calendar cal = Calendar.getInstance();
		cal.setTime(statdate);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		// The window runs from 00:00:00.001 of statdate to 00:00:00.000 of the next day; each
		// count below uses it, while online time is asked for by statdate alone.
		cal.set(Calendar.MILLISECOND, 1);
		start = cal.getTime();
		cal.add(Calendar.DAY_OF_YEAR, 1);
		cal.set(Calendar.MILLISECOND, 0);
		end = cal.getTime();
		int newplayernum;
		int playerloginnum;
		int loginnum;
		long onlinetime;
		int expenseplayernum;
		long expenseamount;
		ServerReport report;
		newplayernum = psmanager.getNewPlayerNum(start,end);
		playerloginnum = plmanager.getLoginPlayerNum(start,end);
		loginnum = plmanager.getLoginNum(start, end);
		onlinetime = plomanager.getOnlinetime(statdate);
		// Expense figures count only CurrencyType.RMB_YUANBAO.
		expenseplayernum = pemanager.getExpenseUserNum(start, end, CurrencyType.RMB_YUANBAO);
		expenseamount = pemanager.getExpenseAmount(start, end, CurrencyType.RMB_YUANBAO);
		// server id -1 holds the totals over all servers
		report = srmanager.getServerReport(statdate,-1L);
		if(report==null) report=new ServerReport();
		// Average online time is always stored as 0.
		report.setAvgonlinetime(0L);
		report.setCreatedate(statdate);
		report.setExpensebalance(expenseamount);
		report.setExpenseplayernum((long)expenseplayernum);
		report.setLoginplayernum((long)playerloginnum);
		report.setLogintimes((long)loginnum);
		report.setNewplayernum((long)newplayernum);
		report.setOnlinetime(onlinetime);
		report.setServer(-1L);
		srmanager.updateServerReport(report);
		logger.info("[创建服务器统计] [id:" + report.getId() + "] [日期:" + DateUtil.formatDate(statdate, "yyyy-MM-dd") + "] [" + "所有服务器" + "]");
		// Each server from ServerManager gets its own row over the same day window, filtered by
		// its id.
		List<Server> slist = smanager.getServers();
		for(Server server:slist) {
			long sid = server.getId();
			newplayernum = psmanager.getNewPlayerNum(start,end,sid);
			playerloginnum = plmanager.getLoginPlayerNum(start,end,sid);
			loginnum = plmanager.getLoginNum(start, end, sid);
			onlinetime = plomanager.getOnlinetime(statdate,sid);
			expenseplayernum = pemanager.getExpensePlayerNum(start, end, sid, CurrencyType.RMB_YUANBAO);
			expenseamount = pemanager.getExpenseAmount(start, end, sid, CurrencyType.RMB_YUANBAO);
			report = srmanager.getServerReport(statdate,sid);
			if(report==null) report=new ServerReport();
			report.setAvgonlinetime(0L);
			report.setCreatedate(statdate);
			report.setExpensebalance(expenseamount);
			report.setExpenseplayernum((long)expenseplayernum);
			report.setLoginplayernum((long)playerloginnum);
			report.setLogintimes((long)loginnum);
			report.setNewplayernum((long)newplayernum);
			report.setOnlinetime(onlinetime);
			report.setServer(sid);
			srmanager.updateServerReport(report);
			logger.info("[创建服务器统计] [id:" + report.getId() + "] [日期:" + DateUtil.formatDate(statdate, "yyyy-MM-dd") + "] [" + server.getName() + "]");
		}
	}
}
