/*
 * Builds and stores daily new-player statistics: for each day, one row covering all servers,
 * stored under server id -1, and one row per server from ServerManager. execute turns its string
 * arguments into an inclusive day range and calls genNewUserReport once per day. genNewUserReport
 * reads figures from other managers' singletons, encodes the career and camp tallies as
 * comma-separated counts, and looks up any existing row for that date and server before filling it
 * and handing it to updateNewUserReport. initialize must run before any report is generated,
 * because genNewUserReport reaches the DAO through getInstance, which is null until then.
 */
package com.brivavex.stat.service;

import com.brivavex.stat.dao.NewUserReportDAO;
import com.brivavex.stat.model.Career;
import com.brivavex.stat.model.NewUserReport;
import com.brivavex.stat.model.Polcamp;
import com.brivavex.stat.model.Server;
import com.brivavex.tools.text.DateUtil;
import com.brivavex.tools.timer.Executable;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class NewUserReportManager implements Executable{

	/**
	 * Set only by initialize; getInstance returns null before that call.
	 */
	protected static NewUserReportManager m_self = null;
	
	protected static final Log logger = LogFactory.getLog(NewUserReportManager.class);
	
	protected NewUserReportDAO newUserReportDAO;
	
	public static NewUserReportManager getInstance(){
		return m_self;
	}

	public void initialize() throws Exception{
		m_self = this;
				

		System.out.println("["+NewUserReportManager.class.getName()+"] [initialized]");
		logger.info("["+NewUserReportManager.class.getName()+"] [initialized]");
	}

	public NewUserReport createNewUserReport(NewUserReport report){
		
		newUserReportDAO.save(report);
		
		return report;
	}
	
	public NewUserReport getNewUserReport(long id){
		
		NewUserReport report = newUserReportDAO.findById(id);
		
		
		return report;
	}
	
	/**
	 * Passes a copy of statdate as both bounds, so only rows for that date and server match; the
	 * first match is returned, or null when there is none. Server id -1 selects the all-servers
	 * row.
	 */
	public NewUserReport getNewUserReport(Date statdate,long serverid){
		
		List<NewUserReport> list = newUserReportDAO.findPageRows(serverid,statdate,new Date(statdate.getTime()));
		
		if(list != null && list.size()>0){
			return list.get(0);
		}else{
			return null;
		}
	}
	
	public List<NewUserReport> getAllNewUserReport(Date statdate){
		
		// Same date as both bounds, so this returns every server's row for that one date,
		// including the -1 row.
		List<NewUserReport> list = newUserReportDAO.findByStatdate(statdate, new Date(statdate.getTime()));
		
		return list;
	}
	
	public int getCount(){
		return newUserReportDAO.getRowNum();
	}
	
	public List getNewUserReports(){
		return newUserReportDAO.findAll();
	}
	
	public List getNewUserReports(int start,int length){
		return newUserReportDAO.findPageRows(start,length);
	}
	
	public void updateNewUserReport(NewUserReport d){
		newUserReportDAO.attachDirty(d);
		
	}
	/**
	 * The row is fetched twice, once for the null test and again as the argument to delete.
	 */
	public void deleteNewUserReport(long id){
		
		NewUserReport d = getNewUserReport(id);
		if(d!=null){
			newUserReportDAO.delete(getNewUserReport(id));
		}
	}

	public NewUserReportDAO getNewUserReportDAO() {
		return newUserReportDAO;
	}

	public void setNewUserReportDAO(NewUserReportDAO newUserReportDAO) {
		this.newUserReportDAO = newUserReportDAO;
	}
	
	/**
	 * Accepts three argument forms: one yyyy-MM-dd date for a single day, one negative number for
	 * a span of recent days ending yesterday, or two dates for an inclusive range; anything else
	 * leaves start or end null and reaches the error branch.
	 */
	public void execute(String[] args) {
		if (args.length == 0){
			return;
		}
		Date start = null;
		Date end = null;
		
		if (args.length == 1 && args[0].matches("\\d+-\\d+-\\d+")){
			start = DateUtil.parseDate(args[0], "yyyy-MM-dd");
			end = new Date(start.getTime());
		}else if(args.length == 1 && args[0].matches("-\\d+")){
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			// End becomes yesterday at midnight. With "-3", end is today minus 1, and adding -3+1
			// = -2 moves start to today minus 3, covering three days; "-0" puts start at today,
			// after end, and is rejected below.
			cal.add(Calendar.DAY_OF_YEAR, -1);
			end = cal.getTime();
			
			int ldays = Integer.parseInt(args[0]);
			cal.add(Calendar.DAY_OF_YEAR, ldays+1);
			start = cal.getTime();
		}
		
		if (args.length == 2){
			start = DateUtil.parseDate(args[0], "yyyy-MM-dd");
			end = DateUtil.parseDate(args[1], "yyyy-MM-dd");
		}
		
		if (start != null && end != null){
			// This check guarantees the day loop below reaches end's day, so it terminates.
			if (start.getTime() > end.getTime() ){
				logger.error("[执行任务] [开始时间比结束时间大] [" + start + "] [" + end + "]");
				return;
			}
			
			Calendar cal = Calendar.getInstance();
			cal.setTime(start);
			String dstr = DateUtil.formatDate(cal.getTime(), "yyyy-MM-dd"); 
			String estr = DateUtil.formatDate(end, "yyyy-MM-dd");
			// Days are compared as formatted strings, so differing times of day on start and end
			// do not matter; the end day itself is generated by the call after the loop.
			while(!dstr.equals(estr)){
				genNewUserReport(cal.getTime());
				cal.add(Calendar.DAY_OF_YEAR, 1);
				dstr = DateUtil.formatDate(cal.getTime(), "yyyy-MM-dd"); 
			}
			genNewUserReport(cal.getTime());
			logger.info("[execute_task] [start:" + DateUtil.formatDate(start, "yyyy-MM-dd") + "] [end:" + DateUtil.formatDate(end,"yyyy-MM-dd") + "]");
		}else{
			logger.error("[执行任务] [时间错误] [" + start + "] [" + end + "]");
		}

	}
	
	/**
	 * 统计指定日期的新用户数据（所有服务器及各个服务器），并保存
	 */
	public void genNewUserReport(Date statdate){
		PlayerStatManager psmanager = PlayerStatManager.getInstance();
		PlayerLoginManager plmanager = PlayerLoginManager.getInstance();
		PlayerLogoutManager plomanager = PlayerLogoutManager.getInstance();
		PlayerExpenseManager.getInstance();
		ServerManager smanager = ServerManager.getInstance();
		NewUserReportManager srmanager = NewUserReportManager.getInstance();
		Date start = null;
		Date end = null;
		// The window runs from midnight of statdate to the next midnight; statdate itself, not
		// this window, is used to look up existing rows and for online time.
		Calendar cal = Calendar.getInstance();
		cal.setTime(statdate);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		start = cal.getTime();
		cal.add(Calendar.DATE, 1);
		end = cal.getTime();
		
		
		// The -1 server id marks the combined row for all servers.
		NewUserReport report = srmanager.getNewUserReport(statdate,-1);
//		如果不存在，则新建，如果存在则更新
		if(report == null){
			report = new NewUserReport();
		}
		
		int newplayernum=0;
		int playerloginnum=0;
		long onlinetime=0;
		long playermaxlevelsum=0;
		
		int playerusernum=0;
		HashMap<Integer, Integer> cmap = null;
		StringBuffer sb = null;
		String careerStr = null;
		HashMap<Integer, Integer> pmap = null;
		String polcampStr = null;
		newplayernum = psmanager.getNewPlayerNum(start, end);
		playerloginnum = plmanager.getNewPlayerLoginNum(start,end);
		onlinetime = plomanager.getNewPlayerOnlinetime(statdate);
		playermaxlevelsum = psmanager.getNewPlayerMaxLevelSum(start,end);
		playerusernum = psmanager.getNewPlayerUserNum(start, end);
		cmap = psmanager.getNewPlayerCareerMap(start, end);
		sb = new StringBuffer();
		// Emits one count per id in Career.careerIds, in that order, with absent ids counted as 0;
		// for ids [1,2,3] and tallies {1:5, 3:2} the string is "5,0,2".
		for(int career:Career.careerIds){
			int cnum = cmap.get(career)==null?0:cmap.get(career);
			sb.append(cnum+",");
		}
		careerStr = sb.toString();
		// Drops the trailing comma, which requires the id list to be non-empty.
		careerStr = careerStr.substring(0, careerStr.length()-1);
		pmap = psmanager.getNewPlayerPolcampMap(start, end);
		sb = new StringBuffer();
		for(int polcamp:Polcamp.POLITICALCAMPIDS){
			int pnum = pmap.get(polcamp)==null?0:pmap.get(polcamp);
			sb.append(pnum+",");
		}
		polcampStr = sb.toString();
		// Same encoding as the career string, ordered by Polcamp.POLITICALCAMPIDS.
		polcampStr = polcampStr.substring(0, polcampStr.length()-1);
		
		report.setCareersums(careerStr);
		report.setLogintimes((long)playerloginnum);
		report.setOnlinetime(onlinetime);
		report.setPlayernum((long)newplayernum);
		report.setPolcampsums(polcampStr);
		report.setServerid(-1L);
		report.setStatdate(statdate);
		report.setToplevelsum(playermaxlevelsum);
		report.setUsernum((long)playerusernum);
		srmanager.updateNewUserReport(report);
		logger.info("[创建新玩家统计] [id:"+report.getId()+"] [日期:"+DateUtil.formatDate(statdate, "yyyy-MM-dd")+"] [所有服务器]");
		
//		获取各个服务器的所有新用户
		List<Server> slist = smanager.getServers();
		// Each server repeats the combined calculation with its id passed to every query, reusing
		// the same local variables.
		for(Server server:slist){
			long sid = server.getId();
			newplayernum = psmanager.getNewPlayerNum(start, end,sid);
			playerloginnum = plmanager.getNewPlayerLoginNum(start,end,sid);
			onlinetime = plomanager.getNewPlayerOnlinetime(statdate,sid);
			playermaxlevelsum = psmanager.getNewPlayerMaxLevelSum(start,end,sid);
			playerusernum = psmanager.getNewPlayerUserNum(start, end,sid);
			cmap = psmanager.getNewPlayerCareerMap(start, end,sid);
			sb = new StringBuffer();
			for(int career:Career.careerIds){
				int cnum = cmap.get(career)==null?0:cmap.get(career);
				sb.append(cnum+",");
			}
			careerStr = sb.toString();
			careerStr = careerStr.substring(0, careerStr.length()-1);
			pmap = psmanager.getNewPlayerPolcampMap(start, end,sid);
			sb = new StringBuffer();
			for(int polcamp:Polcamp.POLITICALCAMPIDS){
				int pnum = pmap.get(polcamp)==null?0:pmap.get(polcamp);
				sb.append(pnum+",");
			}
			polcampStr = sb.toString();
			polcampStr = polcampStr.substring(0, polcampStr.length()-1);
			// Each server's existing row for the date is looked up separately, so a rerun refills
			// that row rather than adding a new one.
			report = srmanager.getNewUserReport(statdate,sid);
			if(report == null){
				report = new NewUserReport();
			}
			
			report.setCareersums(careerStr);
			report.setLogintimes((long)playerloginnum);
			report.setOnlinetime(onlinetime);
			report.setPlayernum((long)newplayernum);
			report.setPolcampsums(polcampStr);
			report.setServerid(sid);
			report.setStatdate(statdate);
			report.setToplevelsum(playermaxlevelsum);
			report.setUsernum((long)playerusernum);
			srmanager.updateNewUserReport(report);
			logger.info("[创建新玩家统计] [id:"+report.getId()+"] [日期:"+DateUtil.formatDate(statdate, "yyyy-MM-dd")+"] ["+server.getName()+"]");
		}

	}

}
