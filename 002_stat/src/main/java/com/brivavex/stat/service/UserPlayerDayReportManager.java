/*
 * Builds a per-day report on new users and new players. It first writes a row with server id -1
 * from counts across all servers, then one row for each server returned by ServerManager. execute
 * turns its arguments into one or more day starts and calls genUserPlayerDayReport for each. That
 * method gathers user counts, online figures, savings and breakdown maps for the day's window from
 * the other manager singletons, then stores each row through the DAO-backed methods above.
 * genUserPlayerDayReport reaches this manager through getInstance, which returns null until
 * initialize has run, so initialize must be called first.
 */
package com.brivavex.stat.service;

import com.brivavex.stat.dao.UserPlayerDayReportDAO;
import com.brivavex.stat.model.Server;
import com.brivavex.stat.model.UserPlayerDayReport;
import com.brivavex.tools.text.DateUtil;
import com.brivavex.tools.text.NumberUtils;
import com.brivavex.tools.text.StringUtil;
import com.brivavex.tools.timer.Executable;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class UserPlayerDayReportManager implements Executable {
	/**
	 * Set only by initialize, so getInstance and everything that relies on it see null before
	 * initialization.
	 */
	protected static UserPlayerDayReportManager m_self = null;
	protected  static final Log logger = LogFactory.getLog(UserPlayerDayReportManager.class);

	/**
	 * Injected through setUserPlayerDayReportDAO; every data method below forwards to it.
	 */
	protected UserPlayerDayReportDAO userPlayerDayReportDAO;
	
	public static UserPlayerDayReportManager getInstance() {
		return m_self;
	}
	
	public void initialize() throws Exception {
		m_self = this;
		System.out.println("["+UserPlayerDayReportManager.class.getName()+"] ["+"initialized"+"]");
		logger.info("["+UserPlayerDayReportManager.class.getName()+"] ["+"initialized"+"]");
	}
	
	
	//////////////////////////////////////////////////////////////
	// 增删改查
	/////////////////////////////////////////////////////////////
	
	public UserPlayerDayReport createUserPlayerDayReport(UserPlayerDayReport r) {
		userPlayerDayReportDAO.save(r);
		return r;
	}
	
	public UserPlayerDayReport getUserPlayerDayReport(long id) {
		UserPlayerDayReport r = userPlayerDayReportDAO.findById(id);
		return r;
	}
	
	/**
	 * Looks up a report by day and server, passing the DAO statdate plus a new Date with the same
	 * time as the two date bounds. It returns only the first row, and null when the list is null
	 * or empty. Server id -1 selects the all-servers row that genUserPlayerDayReport writes.
	 */
	public UserPlayerDayReport getUserPlayerDayReport(Date statdate,long serverid) {
		List<UserPlayerDayReport> list = userPlayerDayReportDAO.findPageRows(serverid, statdate, new Date(statdate.getTime()));
		if(list != null && list.size() > 0){
			return list.get(0);
		}
		return null;
	}
	
	public List<UserPlayerDayReport> getAllUserPlayerDayReport(Date statdate) {
		List<UserPlayerDayReport> list = userPlayerDayReportDAO.findByStatdate(statdate, new Date(statdate.getTime()));
		return list;
	}
	
	public int getCount() {
		return userPlayerDayReportDAO.getRowNum();
	}
	
	public List getUserPlayerDayReports() {
		return userPlayerDayReportDAO.findAll();		
	}
	
	public List getUserPlayerDayReports(int start,int length) {
		return userPlayerDayReportDAO.findPageRows(start, length);
	}
	
	/**
	 * genUserPlayerDayReport sends both freshly built and found reports here, so this is the only
	 * write it uses.
	 */
	public void updateUserPlayerDayReport(UserPlayerDayReport d) {
		userPlayerDayReportDAO.attachDirty(d);
	}
	
	public void deleteUserPlayerDayReport(long id) {
		// Does nothing when no report has that id.
		UserPlayerDayReport d = this.getUserPlayerDayReport(id);
		if (d != null) userPlayerDayReportDAO.delete(this.getUserPlayerDayReport(id));
		
	}
	
	public com.brivavex.stat.dao.UserPlayerDayReportDAO getUserPlayerDayReportDAO() {
		return userPlayerDayReportDAO;
	}
	
	public void setUserPlayerDayReportDAO(com.brivavex.stat.dao.UserPlayerDayReportDAO userPlayerDayReportDAO) {
		this.userPlayerDayReportDAO = userPlayerDayReportDAO;
	}
	
	//////////////////////////////////////////////////////////////
	// 业务逻辑
	/////////////////////////////////////////////////////////////
	
	
	

	@Override
	public void execute(String[] args) {
		// No arguments does nothing. One argument is a day offset from today's midnight, so "-1"
		// reports yesterday and "0" today. Two arguments are yyyy-MM-dd start and end days. Any
		// other count also does nothing, and a non-numeric single argument throws
		// NumberFormatException from parseInt.
		int days = 0;	
		if(args.length == 0){
			return;
		}else if(args.length == 1){
			days = Integer.parseInt(args[0]);
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			// The time is cleared to midnight before the offset is added, so statdate is always
			// the start of a day.
			cal.add(Calendar.DAY_OF_YEAR, days);
			Date statdate = cal.getTime();
			genUserPlayerDayReport(statdate);	
			logger.info("[execute_task] [start:"+DateUtil.formatDate(statdate,"yyyy-MM-dd")+"] [end:"+DateUtil.formatDate(statdate,"yyyy-MM-dd")+"]");
			
		}else if(args.length == 2){
			
			Date start = DateUtil.parseDate(args[0]+" 00:00:00", "yyyy-MM-dd HH:mm:ss");
			Date end = DateUtil.parseDate(args[1]+" 00:00:00", "yyyy-MM-dd HH:mm:ss");
			// Equal days pass this check and yield a single report; a start later than the end is
			// logged and nothing is generated.
			if(start.getTime() > end.getTime()){
				logger.error("[批量生成统计] [失败:开始时间晚于结束时间] [start:"+args[0]+"] [end:"+args[1]+"]");
				return;
			}
			String endstr = DateUtil.formatDate(end, "yyyy-MM-dd");
			Calendar cal = Calendar.getInstance();
			cal.setTime(start);
			// The loop stops on string equality with the end day formatted the same way, so an end
			// written without zero-padded month or day stops it too.
			while(!DateUtil.formatDate(cal.getTime(), "yyyy-MM-dd").equals(endstr)){
				genUserPlayerDayReport(cal.getTime());
				cal.add(Calendar.DAY_OF_YEAR, 1);
			}		
			// The end day is generated here, after the loop exits, which makes the range
			// inclusive: a start two days before the end yields three reports.
			genUserPlayerDayReport(cal.getTime());
		}
	}

	/**
	 * Recomputes and stores the reports for the day of statdate: first the all-servers row, then
	 * one row per server. Each row is looked up by day and server before writing, so running the
	 * same day again reuses the found report instead of building a new object.
	 */
	public void genUserPlayerDayReport(Date statdate) {
		PlayerStatManager psmanager = PlayerStatManager.getInstance();
		ServerManager smanager = ServerManager.getInstance();
		OnlinePlayerManager opmanager = OnlinePlayerManager.getInstance();
		UserStatManager usmanager = UserStatManager.getInstance();
		SavingYuanbaoManager symanager = SavingYuanbaoManager.getInstance();
		UserPlayerDayReportManager srmanager = UserPlayerDayReportManager.getInstance();

		// 当天的起止时间，以及其后7天、30天的最后登录截止时间
		Calendar cal = Calendar.getInstance();
		cal.setTime(statdate);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		// start is 00:00:00.001 of the day. end is 00:00:00.000 of the next day, because the
		// millisecond is set back to 0 after the day is added.
		cal.set(Calendar.MILLISECOND,1);
		Date start = cal.getTime();
		cal.add(Calendar.DAY_OF_YEAR, 1);
		cal.set(Calendar.MILLISECOND,0);
		Date end = cal.getTime();
		// Both login cutoffs count from end, not start: lastLoginTime7 is end plus 7 days, and
		// adding 23 more puts lastLoginTime30 at end plus 30 days.
		cal.add(Calendar.DAY_OF_YEAR, 7);
		Date lastLoginTime7 = cal.getTime();
		cal.add(Calendar.DAY_OF_YEAR, 23);
		Date lastLoginTime30 = cal.getTime();
		
		int newusernum = usmanager.getNewUserNum(start, end);
		int sevennologinnum = usmanager.getNologinNewUserNum(start, end, lastLoginTime7);
		float sevenrate = 0f;
		// The guard makes a day with no new users store 0 instead of Infinity or NaN from float
		// division. Example: 37 of 200 new users gives 3700 / 200 = 18.5, which is then passed to
		// NumberUtils.round with 1.
		if(newusernum > 0){
			sevenrate = NumberUtils.round(new Float(sevennologinnum * 100) / new Float(newusernum), 1);
		}
		
		int thirtynologinnum = usmanager.getNologinNewUserNum(statdate, end, lastLoginTime30);
		float thirtyrate = 0f;
		if(newusernum > 0){
			// This quotient is stored without the NumberUtils.round step used for the other rates,
			// so 3 of 7 stores 42.857….
			thirtyrate = new Float(thirtynologinnum * 100) / new Float(newusernum);
		}
		
		long savingday = symanager.getNewUserSavingYuanbaoAmount(start, end);
		
		int maxonlinenum = opmanager.getMaxOnlineNum(start, end);
		float avgonlinenum = opmanager.getAvgOnlineNum(start, end);
		
		int newplayernum = psmanager.getNewPlayerNum(start, end);
		HashMap<Integer, Integer> sexMap = psmanager.getNewPlayerSexMap(start, end);
		HashMap<Integer, Integer> polcampMap = psmanager.getNewPlayerPolcampMap(start, end);
		HashMap<Integer, Integer> careerMap = psmanager.getNewPlayerCareerMap(start, end);
		
		String sexMapString = StringUtil.mapToString(sexMap);
		String polcampMapString = StringUtil.mapToString(polcampMap);
		String careerMapString = StringUtil.mapToString(careerMap);
		
		// Server id -1 keys the all-servers row, and setServerid(-1L) below writes that same key
		// back.
		UserPlayerDayReport report = srmanager.getUserPlayerDayReport(statdate, -1);
		if(report == null){
			report = new UserPlayerDayReport();
		}		
		
		report.setAvgonlinetime(avgonlinenum);
		report.setMaxonlinenum((long)maxonlinenum);
		report.setNewplayercareermap(careerMapString);
		report.setNewplayernum((long)newplayernum);
		report.setNewplayerpolcampmap(polcampMapString);
		report.setNewplayersexmap(sexMapString);
		report.setNewusernum((long)newusernum);
		report.setSavingday(savingday);
		report.setServerid(-1L);
		report.setSevendaysnologinrate(sevenrate);
		report.setStatdate(statdate);
		report.setThirtydaysnologinrate(thirtyrate);
		
		srmanager.updateUserPlayerDayReport(report);
		logger.info("[创建每日用户状态统计] [id:"+report.getId()+"] [日期:"+DateUtil.formatDate(statdate, "yyyy-MM-dd")+"] [所有服务器]");
		
		// Per-server figures come from PlayerStatManager's server-scoped counts rather than from
		// UserStatManager. Every variable from the all-servers pass is reassigned before use, so
		// no value carries over from one server to the next.
		List<Server> slist = smanager.getServers();
		for(Server server : slist){
			long sid = server.getId();
			
			newusernum = psmanager.getNewPlayerUserNum(start, end, sid);
			sevennologinnum = psmanager.getNologinNewUserCount(sid, start, end, lastLoginTime7);
			sevenrate = 0f;
			if(newusernum > 0){
				sevenrate = NumberUtils.round(new Float(sevennologinnum * 100) / new Float(newusernum), 1);
			}
			
			thirtynologinnum = psmanager.getNologinNewUserCount(sid, start, end, lastLoginTime30);
			thirtyrate = 0f;
			if(newusernum > 0){
				thirtyrate = NumberUtils.round(new Float(thirtynologinnum * 100) / new Float(newusernum), 1);
			}
			
			savingday = symanager.getNewUserSavingYuanbaoAmount(sid, start, end);
			
			maxonlinenum = opmanager.getMaxOnlineNum(start, end, sid);
			avgonlinenum = opmanager.getAvgOnlineNum(start, end, sid);
			
			newplayernum = psmanager.getNewPlayerNum(start, end, sid);
			sexMap = psmanager.getNewPlayerSexMap(start, end, sid);
			polcampMap = psmanager.getNewPlayerPolcampMap(start, end, sid);
			careerMap = psmanager.getNewPlayerCareerMap(start, end, sid);
				
			sexMapString = StringUtil.mapToString(sexMap);
			polcampMapString = StringUtil.mapToString(polcampMap);
			careerMapString = StringUtil.mapToString(careerMap);
			
			// Looked up by this server's id, so each server keeps its own row for the day next to
			// the -1 row.
			report = srmanager.getUserPlayerDayReport(statdate, sid);
			if(report == null){
				report = new UserPlayerDayReport();
			}			
			report.setAvgonlinetime(avgonlinenum);
			report.setMaxonlinenum((long)maxonlinenum);
			report.setNewplayercareermap(careerMapString);
			report.setNewplayernum((long)newplayernum);
			report.setNewplayerpolcampmap(polcampMapString);
			report.setNewplayersexmap(sexMapString);
			report.setNewusernum((long)newusernum);
			report.setSavingday(savingday);
			report.setServerid(sid);
			report.setSevendaysnologinrate(sevenrate);
			report.setStatdate(statdate);
			report.setThirtydaysnologinrate(thirtyrate);
			srmanager.updateUserPlayerDayReport(report);
			
			logger.info("[创建每日用户状态统计] [id:"+report.getId()+"] [日期:"+DateUtil.formatDate(statdate, "yyyy-MM-dd")+"] ["+server.getName()+"]");
		}
	
	
	
	}
}
