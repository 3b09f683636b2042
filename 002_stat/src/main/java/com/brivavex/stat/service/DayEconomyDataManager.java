/*
 * Builds daily economy reports from player expense and saving figures and stores them as
 * DayEconomyData rows. For each day it writes one all-servers row with server id -1 and one row
 * per server. The per-server rows skip servers with three fixed names. execute(String[]) turns
 * timer arguments into an inclusive date range and calls genDayEconomyData once per day. Each
 * report is first looked up by date and server and overwritten when found, so rerunning a day
 * reuses its rows. ServerManager, PlayerExpenseManager, PlayerSavingManager and this manager are
 * all reached through getInstance(), so each must be initialized before execute runs.
 */
package com.brivavex.stat.service;

import com.brivavex.stat.dao.DayEconomyDataDAO;
import com.brivavex.stat.model.CurrencyType;
import com.brivavex.stat.model.DayEconomyData;
import com.brivavex.stat.model.Server;
import com.brivavex.tools.text.DateUtil;
import com.brivavex.tools.timer.Executable;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DayEconomyDataManager implements Executable{

	
	/**
	 * Set by initialize(); genDayEconomyData reads and writes reports through this reference
	 * rather than through this.
	 */
	protected static DayEconomyDataManager m_self = null;
	protected final static Log logger = LogFactory.getLog(DayEconomyDataManager.class);
	
	protected DayEconomyDataDAO dayEconomyDataDAO;


	public static DayEconomyDataManager getInstance(){
		return m_self;
	}
	
	
	
	public void initialize() throws Exception{
		m_self = this;
		System.out.println("["+DayEconomyDataManager.class.getName()+"] [initialized]");
		logger.info("["+DayEconomyDataManager.class.getName()+"] [initialized]");
	}

	
	public DayEconomyData createDayEconomyData(DayEconomyData dayEconomyData){
		dayEconomyDataDAO.save(dayEconomyData);
		return dayEconomyData;
	}
	
	public DayEconomyData getDayEconomyData(long id){
		DayEconomyData dayEconomyData = dayEconomyDataDAO.findById(id);
		return dayEconomyData;
	}
	
	/**
	 * Returns the first match or null; a serverid of -1 selects the all-servers row that
	 * genDayEconomyData writes.
	 */
	public DayEconomyData getDayEconomyData(Date statdate,long serverid){
		List<DayEconomyData> datas = dayEconomyDataDAO.findByDateAndServer(statdate,serverid);
		if(datas.size()>0){
			return datas.get(0);
		}else{
			return null;
		}
			
	}

	public int getCount(){
		return dayEconomyDataDAO.getRowNum();
	}
	
	public List getDayEconomyDatas(){
		return dayEconomyDataDAO.findAll();
	}
	

	public List getDayEconomyDatas(int start,int length){
		return dayEconomyDataDAO.findPageRows(start,length);
	}
	
	public List getDayEconomyDatas(Date start,Date end){
		return dayEconomyDataDAO.findPageRows(start,end);
	}
	
	
	/**
	 * server.getId() is unboxed to a long, so a server with a null id throws NullPointerException
	 * here.
	 */
	public List getDayEconomyDatas(Server server,Date start,Date end){
		return dayEconomyDataDAO.findPageRows(server.getId().longValue(),start,end);
	}
	
	
	/**
	 * genDayEconomyData passes both loaded reports and newly built ones through this method.
	 */
	public void updateDayEconomyData(DayEconomyData dayEconomyData){
		dayEconomyDataDAO.attachDirty(dayEconomyData);
	}

	public void deleteDayEconomyData(long id){
		DayEconomyData dayEconomyData = getDayEconomyData(id);
		if (dayEconomyData != null){
			dayEconomyDataDAO.delete(getDayEconomyData(id));
		}
	}
	
	
	public DayEconomyDataDAO getDayEconomyDataDAO() {
		return dayEconomyDataDAO;
	}

	public void setDayEconomyDataDAO(DayEconomyDataDAO dayEconomyDataDAO) {
		this.dayEconomyDataDAO = dayEconomyDataDAO;
	}

	
	/**
	 * Accepts one yyyy-MM-dd date (that day only), one negative number -N (the N days ending
	 * yesterday) or two dates (an inclusive range). With no arguments it returns silently. Any
	 * other input leaves start or end null and logs an error.
	 */
	public void execute(String[] args) {
		long now = System.currentTimeMillis();
		if(args.length==0){
			return;
		}
		
		Date start = null;
		Date end = null;
		
		if(args.length==1&&args[0].matches("\\d+-\\d+-\\d+")){
			start = DateUtil.parseDate(args[0], "yyyy-MM-dd");
			// start and end are the same instant, so exactly one day is generated.
			end = new Date(start.getTime());
		}else if(args.length==1&&args[0].matches("-\\d+")){
			// Example for "-7": the calendar is set to today at 00:00:00, and stepping back one
			// day makes end yesterday. Adding -7+1 = -6 days makes start six days before
			// yesterday, so seven days are generated. "-1" gives start equal to end, while "-0"
			// gives start after end and is rejected below.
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
		
		// Two arguments are both parsed as yyyy-MM-dd without the pattern check used for a single
		// argument.
		if(args.length==2){
			start = DateUtil.parseDate(args[0], "yyyy-MM-dd");
			end = DateUtil.parseDate(args[1], "yyyy-MM-dd");
		}
		
		if(start!=null&&end!=null){
			// The range is rejected only when start is later than end; equal days are allowed.
			if(start.getTime()>end.getTime()){
				logger.error("[执行任务] [开始时间比结束时间大] ["+start+"] ["+end+"]");
				return;
			}
			Calendar cal = Calendar.getInstance();
			cal.setTime(start);
			String dstr = DateUtil.formatDate(cal.getTime(), "yyyy-MM-dd");
			String estr =DateUtil.formatDate(end, "yyyy-MM-dd");
			// Days are compared as formatted strings, so time of day does not matter. The loop
			// handles every day before the end day, and the call after the loop covers the end day
			// itself. For example, a Monday-to-Wednesday range runs Monday and Tuesday in the loop
			// and Wednesday afterwards.
			while(!dstr.equals(estr)){
				genDayEconomyData(cal.getTime());
				cal.add(Calendar.DAY_OF_YEAR, 1);
				dstr = DateUtil.formatDate(cal.getTime(), "yyyy-MM-dd");
			}
			genDayEconomyData(cal.getTime());
			
			logger.info("[execute_task] [start:"+DateUtil.formatDate(start, "yyyy-MM-dd")+"] [end:"+DateUtil.formatDate(end, "yyyy-MM-dd")+"] ["+(System.currentTimeMillis()-now) + "]");
		}else{
			logger.error("[执行任务] [时间错误] ["+start+"] ["+end+"]");
		}
		
	}
	/**
	 * Gathers figures for the calendar day containing statdate, first totalled over all servers
	 * and then once for each server.
	 */
	public void genDayEconomyData(Date statdate) {
		long now = System.currentTimeMillis();
		ServerManager smanager = ServerManager.getInstance();
		PlayerExpenseManager pemanager = PlayerExpenseManager.getInstance();
		PlayerSavingManager ppsmanager = PlayerSavingManager.getInstance();	
		DayEconomyDataManager srmanager = DayEconomyDataManager.getInstance();
		
		
		// Hours, minutes and seconds are cleared, and statdate is captured before the milliseconds
		// are touched.
		Calendar cal = Calendar.getInstance();
		cal.setTime(statdate);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		
		statdate = cal.getTime();
		// The query window runs from one millisecond past midnight of the day to midnight (zero
		// milliseconds) of the next day.
		cal.set(Calendar.MILLISECOND, 1);
		Date starttime = cal.getTime();
		cal.add(Calendar.DAY_OF_YEAR, 1);
		cal.set(Calendar.MILLISECOND, 0);
		Date endtime = cal.getTime();
		// currency type: 0 yuanbao, 1 bound yuanbao, 2 game money
		long yuanbaoexpense = pemanager.getExpenseAmount(starttime, endtime, CurrencyType.RMB_YUANBAO);
		long yuanbaocirculate = ppsmanager.getCirculateAmount(starttime, endtime, CurrencyType.RMB_YUANBAO);
		long yuanbaoexpenseusernum = pemanager.getExpenseUserNum(starttime, endtime, CurrencyType.RMB_YUANBAO);
		long yuanbaocirculateusernum = ppsmanager.getCirculateUserNum(starttime, endtime, CurrencyType.RMB_YUANBAO);
		long moneyproduce = ppsmanager.getGameProduceAmount(starttime, endtime, CurrencyType.GAME_MONEY);
		// The recycle amount kept in moneyexpense is later stored through setMoneyrecycle, not
		// through an expense setter.
		long moneyexpense = pemanager.getRecycleAmount(starttime, endtime, CurrencyType.GAME_MONEY);
		long moneycirculate = ppsmanager.getCirculateAmount(starttime, endtime, CurrencyType.GAME_MONEY);
		long moneyproduceusernum = ppsmanager.getGameProduceUserNum(starttime, endtime, CurrencyType.GAME_MONEY);
		long moneyexpenseusernum = pemanager.getExpenseUserNum(starttime, endtime, CurrencyType.GAME_MONEY);
		long moneycirculateusernum = ppsmanager.getCirculateUserNum(starttime, endtime, CurrencyType.GAME_MONEY);
		long bindyuanbaoproduce = ppsmanager.getGameProduceAmount(starttime, endtime, CurrencyType.BIND_YUANBAO);
		long bindyuanbaoexpense = pemanager.getExpenseAmount(starttime, endtime, CurrencyType.BIND_YUANBAO);
		long bindyuanbaoproduceusernum = ppsmanager.getGameProduceUserNum(starttime, endtime, CurrencyType.BIND_YUANBAO);
		long bindyuanbaoexpenseusernum = pemanager.getExpenseUserNum(starttime, endtime, CurrencyType.BIND_YUANBAO);
		
		// Reusing the row already stored for this day and server -1 keeps its id, so the row is
		// overwritten instead of a second one being added.
		DayEconomyData report = srmanager.getDayEconomyData(statdate, -1L);
		if(report==null){
			report = new DayEconomyData();
		}
		report.setBindyuanbaoexp(bindyuanbaoexpense);
		report.setBindyuanbaoexpusernum(bindyuanbaoexpenseusernum);
		report.setBindyuanbaoproduce(bindyuanbaoproduce);
		report.setBindyuanbaoproduceusernum(bindyuanbaoproduceusernum);
		report.setCreatedate(statdate);
		report.setMoneyexc(moneycirculate);
		report.setMoneyexcusernum(moneycirculateusernum);
		report.setMoneyexpusernum(moneyexpenseusernum);
		report.setMoneyproduce(moneyproduce);
		report.setMoneyproduceusernum(moneyproduceusernum);
		report.setMoneyrecycle(moneyexpense);
		report.setServer(-1L);
		report.setYuanbaoexc(yuanbaocirculate);
		report.setYuanbaoexcusernum(yuanbaocirculateusernum);
		report.setYuanbaoexp(yuanbaoexpense);
		report.setYuanbaoexpusernum(yuanbaoexpenseusernum);
		srmanager.updateDayEconomyData(report);
		logger.info("[创建经济统计] [id:"+report.getId()+"] [日期:"+ DateUtil.formatDate(statdate, "yyyy-MM-dd")+"] [所有服务器] ["+(System.currentTimeMillis()-now)+"ms" + "]");
		// Each pass reassigns the same local variables with queries filtered by server id and
		// stores one row per server.
		List<Server> slist = smanager.getServers();
		for(Server server:slist){
			// Servers with any of these three names get no per-server row, although their activity
			// may still count in the all-servers totals above. A server with a null name throws
			// NullPointerException here.
			if(!server.getName().equals("苍狼鬼阁")&&!server.getName().equals("四服兄弟情深")){
				if(!server.getName().equals("移动测试")){
					now = System.currentTimeMillis();
					long sid = server.getId();
					yuanbaoexpense = pemanager.getExpenseAmount(starttime, endtime, sid,CurrencyType.RMB_YUANBAO);
					yuanbaocirculate = ppsmanager.getCirculateAmount(starttime, endtime, sid,CurrencyType.RMB_YUANBAO);
					yuanbaoexpenseusernum = pemanager.getExpensePlayerNum(starttime, endtime, sid,CurrencyType.RMB_YUANBAO);
					yuanbaocirculateusernum = ppsmanager.getCirculatePlayerNum(starttime, endtime, sid,CurrencyType.RMB_YUANBAO);
					moneyproduce = ppsmanager.getGameProduceAmount(starttime, endtime, sid,CurrencyType.GAME_MONEY);
					moneyexpense = pemanager.getRecycleAmount(starttime, endtime, sid,CurrencyType.GAME_MONEY);
					moneycirculate = ppsmanager.getCirculateAmount(starttime, endtime, sid,CurrencyType.GAME_MONEY);
					moneyproduceusernum = ppsmanager.getGameProduceUniPlayerNum(starttime, endtime, sid,CurrencyType.GAME_MONEY);
					moneyexpenseusernum = pemanager.getExpensePlayerNum(starttime, endtime, sid,CurrencyType.GAME_MONEY);
					moneycirculateusernum = ppsmanager.getCirculatePlayerNum(starttime, endtime, sid,CurrencyType.GAME_MONEY);
					bindyuanbaoproduce = ppsmanager.getGameProduceAmount(starttime, endtime, sid,CurrencyType.BIND_YUANBAO);
					bindyuanbaoexpense = pemanager.getExpenseAmount(starttime, endtime, sid,CurrencyType.BIND_YUANBAO);
					bindyuanbaoproduceusernum = ppsmanager.getGameProduceUniPlayerNum(starttime, endtime, sid,CurrencyType.BIND_YUANBAO);
					bindyuanbaoexpenseusernum = pemanager.getExpensePlayerNum(starttime, endtime, sid,CurrencyType.BIND_YUANBAO);
					
					// Looked up by the same truncated statdate as the all-servers row, so a rerun
					// can find and overwrite the row this server got before.
					report = srmanager.getDayEconomyData(statdate, sid);
					if(report==null){
						report = new DayEconomyData();
					}
					report.setBindyuanbaoexp(bindyuanbaoexpense);
					report.setBindyuanbaoexpusernum(bindyuanbaoexpenseusernum);
					report.setBindyuanbaoproduce(bindyuanbaoproduce);
					report.setBindyuanbaoproduceusernum(bindyuanbaoproduceusernum);
					report.setCreatedate(statdate);
					report.setMoneyexc(moneycirculate);
					report.setMoneyexcusernum(moneycirculateusernum);
					report.setMoneyexpusernum(moneyexpenseusernum);
					report.setMoneyproduce(moneyproduce);
					report.setMoneyproduceusernum(moneyproduceusernum);
					report.setMoneyrecycle(moneyexpense);
					report.setServer(sid);
					report.setYuanbaoexc(yuanbaocirculate);
					report.setYuanbaoexcusernum(yuanbaocirculateusernum);
					report.setYuanbaoexp(yuanbaoexpense);
					report.setYuanbaoexpusernum(yuanbaoexpenseusernum);
					srmanager.updateDayEconomyData(report);
					logger.info("[创建经济统计] [id:"+report.getId()+"] [日期:"+DateUtil.formatDate(statdate, "yyyy-MM-dd") +"] ["+server.getName()+"] ["+(System.currentTimeMillis()-now)+"ms" + "]");
				}
			}
		}
	}
}
