/*
 * Builds and stores weekly reports on new, returning, lost and paying users, one row per server
 * plus one all-server total row with server id -1. Every read and write goes through a DAO that is
 * set with setUserWeekReportDAO. The scheduled execute works out Monday midnight of the current
 * week and passes it to genUserWeekReport. That method derives the just-ended week and the week
 * before it, collects counts from the user, player and expense managers (all spending counts in
 * RMB_YUANBAO), and writes them into the report already stored for that date and server, or into a
 * new one. initialize must run before genUserWeekReport, because genUserWeekReport reaches this
 * manager through getInstance.
 */
package com.brivavex.stat.service;

import com.brivavex.stat.dao.UserWeekReportDAO;
import com.brivavex.stat.model.CurrencyType;
import com.brivavex.stat.model.Server;
import com.brivavex.stat.model.UserWeekReport;
import com.brivavex.tools.text.DateUtil;
import com.brivavex.tools.timer.Executable;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class UserWeekReportManager implements Executable{

	/**
	 * Set only by initialize; until then getInstance returns null, and genUserWeekReport would
	 * fail when it uses the result.
	 */
	protected static UserWeekReportManager m_self = null;
	
	protected static final Log logger = LogFactory.getLog(UserWeekReportManager.class);
	
	/**
	 * Every data method below dereferences this, so it must be set through setUserWeekReportDAO
	 * before any of them is called, or they throw NullPointerException.
	 */
	protected UserWeekReportDAO userWeekReportDAO;
	
	public static UserWeekReportManager getInstance(){
		return m_self;
	}
	
	public void initialize() throws Exception {
		
		// Registers this object as the one getInstance hands out; a later call on another instance
		// replaces it.
		m_self = this;
		
		System.out.println("["+UserWeekReportManager.class.getName()+"] [initialized]");
		logger.info("["+UserWeekReportManager.class.getName()+"] [initialized]");
	}
	
	public UserWeekReport createUserWeekReport(UserWeekReport userweekreport ) {

		userWeekReportDAO.save(userweekreport);
		
		return userweekreport;
	}

	public UserWeekReport getUserWeekReport(long id ) {
		
		UserWeekReport userweekreport = userWeekReportDAO.findById(id);
		
		return userweekreport;
	}
	
	public UserWeekReport getUserWeekReport(Date statdate , long serverid){
		// Passes statdate and a separate Date with the same time as the range bounds, so both ends
		// of the lookup are the same instant.
		List<UserWeekReport> list = userWeekReportDAO.findPageRows(serverid, statdate, new Date(statdate.getTime()));
		
		// A null list and an empty list both give null; when several rows match, only the first is
		// returned and later updated.
		if(list !=null && list.size() >0){
			return list.get(0);
		}
		
		return null;
	}
	
	public List<UserWeekReport> getAllUserWeekReport(Date statdate){
		// Uses the same same-instant bounds as the server lookup above, but with no server filter.
		List<UserWeekReport> list = userWeekReportDAO.findByStatdate(statdate, new Date(statdate.getTime()));
		
		return list;
	}
	
	public int getCount() {
		
		return userWeekReportDAO.getRowNum();
	}
	
	public List getUserWeekReports() {

		return userWeekReportDAO.findAll();
	}

	public List getUserWeekReports(int start , int length) {

		return userWeekReportDAO.findPageRows(start, length);
	}
	

	public void updateUserWeekReport(UserWeekReport userweekreport ) {

		// genUserWeekReport sends both fetched and newly built reports here and never calls
		// createUserWeekReport.
		userWeekReportDAO.attachDirty(userweekreport);
	}

	public void deleteUserWeekReport(long id ) {

		// Looks the row up first, so an unknown id deletes nothing.
		UserWeekReport userweekreport = getUserWeekReport(id);
		if(userweekreport!=null){userWeekReportDAO.delete(getUserWeekReport(id));}
	}
	
	public UserWeekReportDAO getUserWeekReportDAO(){
	
		return userWeekReportDAO ;
	}

	public void setUserWeekReportDAO(UserWeekReportDAO userWeekReportDAO){
	
		this.userWeekReportDAO = userWeekReportDAO;
	}

	@Override
	public void execute(String[] args) {

		// Moves to Monday of the current week at midnight; weeks start on Monday whatever the
		// default locale, so a run on Sunday stays in its week.
		Calendar cal = Calendar.getInstance();
		cal.setFirstDayOfWeek(Calendar.MONDAY);
		// Because Monday is the first day of the week, a run on Monday itself stays on that day
		// and a run on Wednesday moves back two days.
		cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		//本周一零点,统计上周
		Date statdate = cal.getTime();
		// statdate marks the end of the week being reported; genUserWeekReport derives both of its
		// windows from this date.
		genUserWeekReport(statdate);
		logger.info("[execute_task] [start:"+DateUtil.formatDate(statdate, "yyyy-MM-dd")+"] [end:"+DateUtil.formatDate(statdate, "yyyy-MM-dd")+"]");
	}
	
	public void genUserWeekReport(Date statdate){
		PlayerStatManager psmanager = PlayerStatManager.getInstance();
		PlayerExpenseManager pemanager = PlayerExpenseManager.getInstance();
		UserStatManager usmanager = UserStatManager.getInstance();
		ServerManager smanager = ServerManager.getInstance();
		// Writes go to the instance registered by initialize, which is not necessarily the object
		// this method runs on.
		UserWeekReportManager srmanager = UserWeekReportManager.getInstance();
		Calendar cal = Calendar.getInstance();
		cal.setTime(statdate);
		// Example: if statdate is Monday 00:00:00.000, weekstart is the previous Monday at
		// 00:00:00.001 and weekend is statdate itself at .000.
		cal.add(Calendar.DAY_OF_YEAR, -7);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 1);
		
		Date weekstart = cal.getTime();
		cal.add(Calendar.DAY_OF_YEAR, 7);
		cal.set(Calendar.MILLISECOND, 0);
		Date weekend = cal.getTime();
		
		// cal sits at statdate here, so going back 14 days gives befweekstart two Mondays back at
		// .001, and adding 7 gives befweekend one Monday back at .000; each window therefore
		// starts one millisecond after the previous window ends.
		cal.add(Calendar.DAY_OF_YEAR, -14);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 1);
		
		Date befweekstart = cal.getTime();
		cal.add(Calendar.DAY_OF_YEAR, 7);
		cal.set(Calendar.MILLISECOND, 0);
		Date befweekend = cal.getTime();
		////////////////////////////////////////
		//统计所有服务器的总计信息
		int newusernum = usmanager.getNewUserNum(weekstart, weekend);
		int expenseusernum = pemanager.getExpenseUserNum(weekstart, weekend , CurrencyType.RMB_YUANBAO);
		int newuserexpensenum = pemanager.getExpenseNewUserNum(weekstart, weekend, CurrencyType.RMB_YUANBAO);
		int activeoldusernum = usmanager.getActiveOldUserNum(weekstart, weekend, weekstart);
		int expenseoldusernum = pemanager.getExpenseOldUserNum(weekstart, weekend, CurrencyType.RMB_YUANBAO);
		int befnewuserlossnum = usmanager.getNologinNewUserNum(befweekstart, befweekend, weekstart);
		int befnewusernum = usmanager.getNewUserNum(befweekstart, befweekend);
		int befactiveoldusernum = usmanager.getActiveOldUserNum(befweekstart, befweekend, befweekstart);
		int befactiveolduserlossnum = usmanager.getNologinActiveOldUserNum(befweekstart, befweekstart, befweekend);
		int befexpenseuserlossnum = pemanager.getNologinExpenseOldUserNum(weekstart,befweekstart, befweekend, CurrencyType.RMB_YUANBAO);
		int befexpenseusernum = pemanager.getExpenseUserNum(befweekstart, befweekend, CurrencyType.RMB_YUANBAO);
		int befexpenseuserstopnum = pemanager.getNoExpenseOldUserNum(befweekend,befweekstart, befweekend, CurrencyType.RMB_YUANBAO);
			
			
		// Reusing a stored row for the same statdate and id -1 means a rerun for that week
		// overwrites the total instead of adding another row.
		UserWeekReport userWeekReport = srmanager.getUserWeekReport(statdate, -1L);
		if(userWeekReport == null){
			userWeekReport = new UserWeekReport();
		}
		userWeekReport.setActiveolduserexpensenum((long)expenseoldusernum);
		userWeekReport.setActiveoldusernum((long)activeoldusernum);
		userWeekReport.setBefactiveolduserlossnum((long)befactiveolduserlossnum);
		userWeekReport.setBefactiveoldusernum((long)befactiveoldusernum);
		userWeekReport.setBefexpenseuserlossnum((long)befexpenseuserlossnum);
		userWeekReport.setBefexpenseusernum((long)befexpenseusernum);
		userWeekReport.setBefexpenseuserstopnum((long)befexpenseuserstopnum);
		userWeekReport.setBefnewuserlossnum((long)befnewuserlossnum);
		userWeekReport.setBefnewusernum((long)befnewusernum);
		userWeekReport.setExpenseusernum((long)expenseusernum);
		userWeekReport.setNewuserexpensenum((long)newuserexpensenum);
		userWeekReport.setNewusernum((long)newusernum);
		userWeekReport.setServerid(-1L);
		userWeekReport.setStatdate(statdate);
		
		srmanager.updateUserWeekReport(userWeekReport);
		
			
		// All the count variables from the total step are reassigned for each server, and each
		// server's row is found or created the same way the total row is.
		List<Server> slist = smanager.getServers();
		for (Server server :slist){
			long sid = server.getId();
			///////////////////////////////////
			//当前一周注册用户数
			newusernum = psmanager.getNewPlayerUserNum(weekstart,weekend, sid);
			//当前一周付费人数
			expenseusernum = pemanager.getExpenseUserNum(weekstart, weekend , sid, CurrencyType.RMB_YUANBAO);
			//当前一周新用户付费人数
			newuserexpensenum = pemanager.getExpenseNewUserNum(weekstart, weekend, sid, CurrencyType.RMB_YUANBAO);
			//当前一周老用户回流数
			activeoldusernum = psmanager.getActiveOldUserNum(sid, weekstart, weekend, weekstart);
			//当前一周老用户付费人数
			expenseoldusernum = pemanager.getExpenseOldUserNum(weekstart, weekend, sid, CurrencyType.RMB_YUANBAO);
			//上一周注册用户中这一周未登录人数
			befnewuserlossnum = psmanager.getNologinNewUserCount(sid, befweekstart, befweekend, weekstart);
			//上一周注册用户人数
			befnewusernum = psmanager.getNewPlayerUserNum(befweekstart, befweekend, sid);
			//上一周老用户中这一周回流用户的数
			befactiveoldusernum = psmanager.getActiveOldUserNum(sid, befweekstart, befweekend, befweekstart);
			//上一周活跃老用户中，这一周未登录人数
			befactiveolduserlossnum = psmanager.getNologinActiveOldUserNum(sid, befweekstart, befweekstart, befweekend);
			//上一周付费用户中，这一周未登录人数
			befexpenseuserlossnum = pemanager.getNologinExpenseOldUserNum(weekstart, befweekstart, befweekend, sid, CurrencyType.RMB_YUANBAO);
			//上一周付费用户总数
			befexpenseusernum = pemanager.getExpenseUserNum(befweekstart, befweekend, sid , CurrencyType.RMB_YUANBAO);
			//上一周付费用户中停止付费的人数
			befexpenseuserstopnum = pemanager.getNoExpenseOldUserNum(befweekend,befweekstart, befweekend, sid, CurrencyType.RMB_YUANBAO);
			
			
			userWeekReport = srmanager.getUserWeekReport(statdate, sid);
			if(userWeekReport == null){
				userWeekReport = new UserWeekReport();
			}
			userWeekReport.setActiveolduserexpensenum((long)expenseoldusernum);
			userWeekReport.setActiveoldusernum((long)activeoldusernum);
			userWeekReport.setBefactiveolduserlossnum((long)befactiveolduserlossnum);
			userWeekReport.setBefactiveoldusernum((long)befactiveoldusernum);
			userWeekReport.setBefexpenseuserlossnum((long)befexpenseuserlossnum);
			userWeekReport.setBefexpenseusernum((long)befexpenseusernum);
			userWeekReport.setBefexpenseuserstopnum((long)befexpenseuserstopnum);
			userWeekReport.setBefnewuserlossnum((long)befnewuserlossnum);
			userWeekReport.setBefnewusernum((long)befnewusernum);
			userWeekReport.setExpenseusernum((long)expenseusernum);
			userWeekReport.setNewuserexpensenum((long)newuserexpensenum);
			userWeekReport.setNewusernum((long)newusernum);
			userWeekReport.setServerid(sid);
			userWeekReport.setStatdate(statdate);
			
			srmanager.updateUserWeekReport(userWeekReport);
			
			// Logs all four window bounds for each server so the dates used can be checked against
			// the stored row.
			logger.info("[创建服务器用户流失统计] [服务器:"+server.getName()+"] [id:"+userWeekReport.getId()+"] [日期:"+DateUtil.formatDate(statdate, "yyyy-MM-dd")+"] "
					+"[weekstart:"+DateUtil.formatDate(weekstart, "yyyy-MM-dd")+"] [weekend:"+DateUtil.formatDate(weekend, "yyyy-MM-dd")+"] "
					+"[befweekstart:"+DateUtil.formatDate(befweekstart, "yyyy-MM-dd")+"] [befweekend:"+DateUtil.formatDate(befweekend, "yyyy-MM-dd")+"]");

		}
	}

}
