/*
 * Builds cumulative totals of users, players, savings, online figures and breakdown maps under a
 * given report day. It writes one row with server id -1 from whole-dataset counters, then one row
 * for each server returned by ServerManager. execute turns a day offset into a day start and calls
 * genUserPlayerTotalReport, which reads the other manager singletons and stores each row through
 * the DAO-backed methods above. Generation reaches this manager through getInstance, which returns
 * null until initialize has run, so initialize must be called first.
 */
package com.brivavex.stat.service;

import com.brivavex.stat.dao.UserPlayerTotalReportDAO;
import com.brivavex.stat.model.Server;
import com.brivavex.stat.model.UserPlayerTotalReport;
import com.brivavex.tools.text.DateUtil;
import com.brivavex.tools.text.StringUtil;
import com.brivavex.tools.timer.Executable;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class UserPlayerTotalReportManager implements Executable {
	/**
	 * Set only by initialize; null before that, for getInstance and its callers.
	 */
	protected static UserPlayerTotalReportManager m_self = null;
	protected  static final Log logger = LogFactory.getLog(UserPlayerTotalReportManager.class);

	/**
	 * Injected through setUserPlayerTotalReportDAO; every data method below forwards to it.
	 */
	protected UserPlayerTotalReportDAO userPlayerTotalReportDAO;
	
	public static UserPlayerTotalReportManager getInstance() {
		return m_self;
	}
	
	public void initialize() throws Exception {
		m_self = this;
		System.out.println("["+UserPlayerTotalReportManager.class.getName()+"] ["+"initialized"+"]");
		logger.info("["+UserPlayerTotalReportManager.class.getName()+"] ["+"initialized"+"]");
	}
	
	//////////////////////////////////////////////////////////////
	// 增删改查
	/////////////////////////////////////////////////////////////
	
	public UserPlayerTotalReport createUserPlayerTotalReport(UserPlayerTotalReport r) {
		userPlayerTotalReportDAO.save(r);
		return r;
	}
	
	public UserPlayerTotalReport getUserPlayerTotalReport(long id) {
		UserPlayerTotalReport r = userPlayerTotalReportDAO.findById(id);
		return r;
	}
	
	/**
	 * Finds a report for one day and server by giving the DAO statdate plus a new Date with the
	 * same time as the two bounds. It returns only the first row, or null for a null or empty
	 * list.
	 */
	public UserPlayerTotalReport getUserPlayerTotalReport(Date statdate,long serverid) {
		List<UserPlayerTotalReport> list = userPlayerTotalReportDAO.findPageRows(serverid, statdate, new Date(statdate.getTime()));
		if(list != null && list.size() > 0){
			return list.get(0);
		}
		return null;
	}
	
	public List<UserPlayerTotalReport> getAllUserPlayerTotalReport(Date statdate) {
		List<UserPlayerTotalReport> list = userPlayerTotalReportDAO.findByStatdate(statdate, new Date(statdate.getTime()));
		return list;
	}
	
	public int getCount() {
		return userPlayerTotalReportDAO.getRowNum();
	}
	
	
	
	public List getUserPlayerTotalReports() {
		return userPlayerTotalReportDAO.findAll();		
	}
	
	/**
	 * Unlike the single-day lookup, these pass caller-chosen start and end dates straight to the
	 * DAO; the three-argument form also filters by server.
	 */
	public List getUserPlayerTotalReports(Date starttime,Date endtime) {
		return userPlayerTotalReportDAO.findByStatdate(starttime, endtime);		
	}
	
	public List getUserPlayerTotalReports(Date starttime,Date endtime,long serverid) {
		return userPlayerTotalReportDAO.findByStatdate(starttime, endtime,serverid);		
	}
	
	public List getUserPlayerTotalReports(int start,int length) {
		return userPlayerTotalReportDAO.findPageRows(start, length);
	}
	
	/**
	 * genUserPlayerTotalReport writes both new and found reports through here.
	 */
	public void updateUserPlayerTotalReport(UserPlayerTotalReport d) {
		userPlayerTotalReportDAO.attachDirty(d);
	}
	
	public void deleteUserPlayerTotalReport(long id) {
		// Does nothing when no report has that id.
		UserPlayerTotalReport d = this.getUserPlayerTotalReport(id);
		if (d != null) userPlayerTotalReportDAO.delete(this.getUserPlayerTotalReport(id));
		
	}
	
	public com.brivavex.stat.dao.UserPlayerTotalReportDAO getUserPlayerTotalReportDAO() {
		return userPlayerTotalReportDAO;
	}
	
	public void setUserPlayerTotalReportDAO(com.brivavex.stat.dao.UserPlayerTotalReportDAO userPlayerTotalReportDAO) {
		this.userPlayerTotalReportDAO = userPlayerTotalReportDAO;
	}
	
	//////////////////////////////////////////////////////////////
	// 业务逻辑
	/////////////////////////////////////////////////////////////
	
	@Override
	public void execute(String[] args) {
		// Only the first argument is read, as a day offset from today's midnight: "-1" gives the
		// start of yesterday. No arguments does nothing, extra arguments are ignored, and a
		// non-numeric first argument throws NumberFormatException.
		int days = 0;	
		if(args.length == 0){
			return;
		}
		days = Integer.parseInt(args[0]);
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		cal.add(Calendar.DAY_OF_YEAR, days);
		Date statdate = cal.getTime();
		genUserPlayerTotalReport(statdate);	
		logger.info("[execute_task] [start:"+DateUtil.formatDate(statdate,"yyyy-MM-dd")+"] [end:"+DateUtil.formatDate(statdate,"yyyy-MM-dd")+"]");
	}

	/**
	 * Unlike the daily report, the calls here take no day window. Totals come from calls with no
	 * argument or only a server id. statdate is passed only to the 7-day and 30-day no-login
	 * counts and is used as the report key.
	 */
	public void genUserPlayerTotalReport(Date statdate) {
		PlayerStatManager psmanager = PlayerStatManager.getInstance();		
		ServerManager smanager = ServerManager.getInstance();
		OnlinePlayerManager opmanager = OnlinePlayerManager.getInstance();
		UserStatManager usmanager = UserStatManager.getInstance();
		PlayerSavingManager.getInstance();
		SavingYuanbaoManager symanager = SavingYuanbaoManager.getInstance();
		UserPlayerTotalReportManager srmanager = UserPlayerTotalReportManager.getInstance();
		
		// 第一个参数：统计结束时间
		// 第二个参数：前几天开始统计
		int usernum 			= usmanager.getCount();					// 用户总个数
		int sevennologinnum 	= usmanager.getNologinCount(statdate, 7); 	// 7天未登录用户个数
		int thirtynologinnum 	= usmanager.getNologinCount(statdate, 30);	// 30天未登录用户个数
		long savingtotal 		= symanager.getSavingYuanbaoTotal();				// 总储值
		long savintRMBTotal		= symanager.getSavingRmbTotal();
		int maxonlinenum 		= opmanager.getMaxOnlineNum();			// 最大在线人数
		float avgonlinenum 	= opmanager.getAvgOnlineNum();			// 平均在线人数
		int playernum 			= psmanager.getCount();							// 角色总个数
		HashMap<Integer, Integer> sexMap = psmanager.getPlayerSexMap();
		HashMap<Integer, Integer> polcampMap = psmanager.getPlayerPolcampMap();
		HashMap<Integer, Integer> careerMap = psmanager.getPlayerCareerMap();
		
		String sexMapString = StringUtil.mapToString(sexMap);
		String polcampMapString = StringUtil.mapToString(polcampMap);
		String careerMapString = StringUtil.mapToString(careerMap);
		
		// -1 is the key of the all-servers row. A found row is updated in place; otherwise a new
		// one is filled.
		UserPlayerTotalReport report = srmanager.getUserPlayerTotalReport(statdate, -1);
		if(report == null){
			report = new UserPlayerTotalReport();
		}		
		
		report.setAvgonlinenum(avgonlinenum);
		report.setCareermap(careerMapString);
		report.setOnlinenum((long)maxonlinenum);
		report.setPlayernum((long)playernum);
		report.setPolcampmap(polcampMapString);
		report.setSavingtotal(savingtotal);
		// This setter receives the seven-day no-login count.
		report.setServerdaysnologinusernum((long)sevennologinnum);
		report.setServerid(-1L);
		report.setSexmap(sexMapString);
		report.setStatdate(statdate);
		report.setThirtydaysnologinusernum((long)thirtynologinnum);
		report.setUsernum((long)usernum);
		report.setSavingrmbtotal(savintRMBTotal);
		
		srmanager.updateUserPlayerTotalReport(report);
		logger.info("[创建用户总状态统计] [id:"+report.getId()+"] [日期:"+DateUtil.formatDate(statdate, "yyyy-MM-dd")+"] [所有服务器]");
		
		List<Server> slist = smanager.getServers();
		// Each server's figures come from server-scoped calls. Every local is reassigned in each
		// iteration, so nothing from the all-servers pass or from a previous server is reused.
		for(Server server : slist){
			long sid = server.getId();
			usernum = psmanager.getUserCount(sid);
			// Uses the same 7-day and 30-day windows as the all-servers pass, but counted by
			// PlayerStatManager for this server only.
			sevennologinnum = psmanager.getNologinUserCount(statdate, 7, sid);
			thirtynologinnum = psmanager.getNologinUserCount(statdate, 30, sid);
			savingtotal = symanager.getSavingYuanbaoTotal(sid);
			savintRMBTotal = symanager.getSavingRmbTotal(sid);
			
			maxonlinenum = opmanager.getMaxOnlineNum(sid);
			avgonlinenum = opmanager.getAvgOnlineNum(sid);
			playernum = psmanager.getCount(sid);
			
			sexMap = psmanager.getPlayerSexMap(sid);
			polcampMap = psmanager.getPlayerPolcampMap(sid);
			careerMap = psmanager.getPlayerCareerMap(sid);
				
			sexMapString = StringUtil.mapToString(sexMap);
			polcampMapString = StringUtil.mapToString(polcampMap);
			careerMapString = StringUtil.mapToString(careerMap);
			
			// Keyed by this server's id, so each server keeps its own row for the day beside the
			// -1 row.
			report = srmanager.getUserPlayerTotalReport(statdate, sid);
			if(report == null){
				report = new UserPlayerTotalReport();
			}			
			report.setAvgonlinenum(avgonlinenum);
			report.setCareermap(careerMapString);
			report.setOnlinenum((long)maxonlinenum);
			report.setPlayernum((long)playernum);
			report.setPolcampmap(polcampMapString);
			report.setSavingtotal(savingtotal);
			report.setServerdaysnologinusernum((long)sevennologinnum);
			report.setServerid(sid);
			report.setSexmap(sexMapString);
			report.setStatdate(statdate);
			report.setThirtydaysnologinusernum((long)thirtynologinnum);
			report.setUsernum((long)usernum);
			report.setSavingrmbtotal(savintRMBTotal);
			
			srmanager.updateUserPlayerTotalReport(report);
			
			logger.info("[创建用户总状态统计] [id:"+report.getId()+"] [日期:"+DateUtil.formatDate(statdate, "yyyy-MM-dd")+"] ["+server.getName()+"]");
		}
	
	
	
	}
}
