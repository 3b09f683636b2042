/*
 * Counts, for each group of level, career, channel and channel item, how many users registered in
 * a one-week window and how many of them have no login, and stores one row per group for all
 * servers (server id -1) and one per group per server. execute takes Monday of the current week as
 * the report date and calls genUserLossWeekReport, which reads users and players through the
 * UserStatManager, PlayerStatManager and ServerManager singletons, so those must be initialized.
 * Rows already stored for the same date, server and group are fetched and overwritten rather than
 * duplicated.
 */
package com.brivavex.stat.service;

import com.brivavex.stat.dao.UserLossWeekReportDAO;
import com.brivavex.stat.model.Career;
import com.brivavex.stat.model.PlayerStat;
import com.brivavex.stat.model.Server;
import com.brivavex.stat.model.UserLossWeekReport;
import com.brivavex.stat.model.UserStat;
import com.brivavex.tools.text.DateUtil;
import com.brivavex.tools.timer.Executable;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class UserLossWeekReportManager implements Executable {
	
    
    /**
     * Set by initialize; genUserLossWeekReport reaches this manager through it.
     */
    protected static UserLossWeekReportManager m_self = null;
    
    protected static final Log logger = LogFactory.getLog(UserLossWeekReportManager.class);
    
    protected UserLossWeekReportDAO userLossWeekReportDAO;
    
	public static UserLossWeekReportManager getInstance() {
        return m_self;
    }
    
    public void initialize() throws Exception {
        m_self = this;
        System.out.println("[" + UserLossWeekReportManager.class.getName() + "] [initialized]");
        logger.info("[" + UserLossWeekReportManager.class.getName() + "] [initialized]");
    }
    
    public UserLossWeekReport createUserLossWeekReport(UserLossWeekReport report) {
    	userLossWeekReportDAO.save(report);
        return report;
    }

    public UserLossWeekReport getUserLossWeekReport(long id) {
        UserLossWeekReport report = userLossWeekReportDAO.findById(id);
        return report;
    }
    
    public UserLossWeekReport getUserLossWeekReport(Date statdate,long serverid) {
    	// statdate is passed as both ends of the range and the first row returned is used, with no
    	// filter on level, career or channel.
    	List<UserLossWeekReport> list = userLossWeekReportDAO.findPageRows(serverid,statdate,new Date(statdate.getTime()));
    	if(list!=null && list.size()>0) {
    		return list.get(0);
    	}
    	return null;
    }
    
    public UserLossWeekReport getUserLossWeekReport(Date statdate,long serverid,long level,long career,long channel,long channelitem) {
    	// Finds the single row for one date, server and group; genUserLossWeekReport uses it to
    	// choose between updating a stored row and creating one.
    	List<UserLossWeekReport> list = userLossWeekReportDAO.findPageRows(serverid,statdate,new Date(statdate.getTime()),level,career,channel,channelitem);
    	if(list!=null && list.size()>0) {
    		return list.get(0);
    	}
    	return null;
    }
    
    public List<UserLossWeekReport> getAllUserLossWeekReport(Date statdate) {
    	// Returns every row dated statdate, across all servers and groups.
    	List<UserLossWeekReport> list = userLossWeekReportDAO.findByStatdate(statdate, new Date(statdate.getTime()));
    	return list;
    }
    
    public int getCount() {
        return userLossWeekReportDAO.getRowNum();
    }
    
    public List getUserLossWeekReports() {
        return userLossWeekReportDAO.findAll();
    }
    
    public List getUserLossWeekReports(int start,int length) {
        return userLossWeekReportDAO.findPageRows(start,length);
    }
    
    public void updateUserLossWeekReport(UserLossWeekReport d)
    {
    	userLossWeekReportDAO.attachDirty(d);
    }
    
    public void deleteUserLossWeekReport(long id) {
    	UserLossWeekReport d = getUserLossWeekReport(id);
        if(d != null) {
        	userLossWeekReportDAO.delete(getUserLossWeekReport(id));
        }
    }
    
    public UserLossWeekReportDAO getUserLossWeekReportDAO()
    {
        return this.userLossWeekReportDAO;
    }
    
    public void setUserLossWeekReportDAO(UserLossWeekReportDAO userLossWeekReportDAO)
    {
        this.userLossWeekReportDAO = userLossWeekReportDAO;
    }
    
    public void execute(String[] args) {
        // the report is dated on Monday 00:00 of the current week
        Calendar cal = Calendar.getInstance();
        // Weeks start on Monday whatever the default locale, so a run on Sunday stays in its week.
        cal.setFirstDayOfWeek(Calendar.MONDAY);
        cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        // Clearing the smaller fields makes every run in the same week produce the identical
        // statdate, which the row lookups compare against.
        cal.set(Calendar.MILLISECOND, 0);
        Date statdate = cal.getTime();
        genUserLossWeekReport(statdate);
        logger.info("[execute_task] [start:" + DateUtil.formatDate(statdate, "yyyy-MM-dd") + "] [end:" + DateUtil.formatDate(statdate, "yyyy-MM-dd") + "]");
    }
    
    public void genUserLossWeekReport(Date statdate) {
    	PlayerStatManager psmanager = PlayerStatManager.getInstance();
    	UserStatManager usmanager = UserStatManager.getInstance();
    	ServerManager smanager = ServerManager.getInstance();
    	UserLossWeekReportManager srmanager = UserLossWeekReportManager.getInstance();
		// registrations of the week two weeks before statdate
		Calendar cal = Calendar.getInstance();
		cal.setTime(statdate);
		// Example: for a Monday statdate, regstart is the Monday two weeks earlier at 00:00:00.001
		// and regend the Monday one week earlier at 00:00:00.000, a seven-day window.
		cal.add(Calendar.DAY_OF_YEAR, -14);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 1);
		Date regstart = cal.getTime();
		cal.add(Calendar.DAY_OF_YEAR, 7);
		cal.set(Calendar.MILLISECOND, 0);
		Date regend = cal.getTime();
		// logintime is the same instant as regend and is passed to the no-login queries alongside
		// the registration window.
		Date logintime = cal.getTime();
		List<UserStat> newusers;
		List<UserStat> nologinusers;
		UserLossWeekReport report;
		// key: level#career#channel#channelitem, value: {new users, users without login}
		HashMap<String,Integer[]> map;
		newusers = usmanager.getNewUsers(regstart, regend);
		nologinusers = usmanager.getNologinNewUsers(regstart, regend, logintime);
		map = new HashMap<String, Integer[]>();
		// Each user is placed in the group of their highest-level player; users with no player are
		// skipped and count in neither column.
		for(UserStat ustat:newusers) {
			PlayerStat player = psmanager.getMaxLevelPlayer(ustat.getUsername());
			if(player!=null) {
				String key = player.getNowlevel() + "#"+ player.getCareer() + "#" + player.getChannel() + "#" + player.getChannelitem();
				Integer[] value = map.get(key);
				if(value==null) {
					// A new group starts at one new user and zero without login.
					value = new Integer[]{1,0};
				}
				else {
					value[0] ++;
				}
				// Needed only for a new array; for an existing one the increment already replaced
				// the element inside the array the map holds.
				map.put(key, value);
			}
		}
		// A key first seen here starts at {0,1}, so a no-login user whose group never appeared
		// among new users still gets a row with zero new users.
		for(UserStat ustat:nologinusers) {
			PlayerStat player = psmanager.getMaxLevelPlayer(ustat.getUsername());
			if(player!=null) {
				String key = player.getNowlevel() + "#"+ player.getCareer() + "#" + player.getChannel() + "#" + player.getChannelitem();
				Integer[] value = map.get(key);
				if(value==null) {
					value = new Integer[]{0,1};
				}
				else {
					value[1] ++;
				}
				map.put(key, value);
			}
		}
		// The key parts are parsed back with Long.parseLong, so level, career, channel and channel
		// item must each print as an integer.
		String[] keys = map.keySet().toArray(new String[0]);
		for(String key:keys) {
			Integer[] values = map.get(key);
			String[] fields = key.split("#");
			long level = Long.parseLong(fields[0]);
			long career = Long.parseLong(fields[1]);
			long channel = Long.parseLong(fields[2]);
			long channelitem = Long.parseLong(fields[3]);
			// Only groups present in the map are written; a row stored earlier for a group that
			// has no users this time is left unchanged.
			report = srmanager.getUserLossWeekReport(statdate,-1L,level,career,channel,channelitem);
			if(report==null) {
				report=new UserLossWeekReport();
			}
			report.setCareer(career);
			report.setChannelid(channel);
			report.setChannelitemid(channelitem);
			report.setNewusernum(values[0].longValue());
			report.setNlevel(level);
			report.setNologinnum(values[1].longValue());
			report.setServerid(-1L);
			report.setStatdate(statdate);
			srmanager.updateUserLossWeekReport(report);
			logger.info("[创建所有服务器用户流失统计] [id:" + report.getId() + "] [日期:" + DateUtil.formatDate(statdate, "yyyy-MM-dd") + "] [regstart:" + DateUtil.formatDate(regstart, "yyyy-MM-dd") + "] "
					+ "[regend:" + DateUtil.formatDate(regend, "yyyy-MM-dd") + "] [等级:" + level + "] [职业:" + Career.getCareerName((int)career) + "] [渠道:" + channel + "] [渠道项:" + channelitem + "]");
		}
		List<Server> slist = smanager.getServers();
		for(Server server:slist) {
			long sid = server.getId();
			// Per server, the user lists come from PlayerStatManager filtered by server id instead
			// of from UserStatManager, and the highest-level player is looked up within that
			// server.
			newusers = psmanager.getNewPlayerUsers(regstart, regend, sid);
			nologinusers = psmanager.getNologinNewUsers(regstart, regend, logintime, sid);
			// A fresh map per server keeps one server's counts out of the next server's rows.
			map = new HashMap<String, Integer[]>();
			for(UserStat ustat:newusers) {
				PlayerStat player = psmanager.getMaxLevelPlayer(ustat.getUsername(), sid);
				if(player!=null) {
					String key = player.getNowlevel() + "#"+ player.getCareer() + "#" + player.getChannel() + "#" + player.getChannelitem();
					Integer[] value = map.get(key);
					if(value==null) {
						value = new Integer[]{1,0};
					}
					else {
						value[0] ++;
					}
					map.put(key, value);
				}
			}
			for(UserStat ustat:nologinusers) {
				PlayerStat player = psmanager.getMaxLevelPlayer(ustat.getUsername(), sid);
				if(player!=null) {
					String key = player.getNowlevel() + "#"+ player.getCareer() + "#" + player.getChannel() + "#" + player.getChannelitem();
					Integer[] value = map.get(key);
					if(value==null) {
						value = new Integer[]{0,1};
					}
					else {
						value[1] ++;
					}
					map.put(key, value);
				}
			}
			keys = map.keySet().toArray(new String[0]);
			for(String key:keys) {				
				Integer[] values = map.get(key);
				String[] fields = key.split("#");
				long level = Long.parseLong(fields[0]);
				long career = Long.parseLong(fields[1]);
				long channel = Long.parseLong(fields[2]);
				long channelitem = Long.parseLong(fields[3]);
				// Same update-or-create step as for the totals, with the server's id in place of
				// -1.
				report = srmanager.getUserLossWeekReport(statdate,sid,level,career,channel,channelitem);
				if(report==null) {
					report=new UserLossWeekReport();
				}
				report.setCareer(career);
				report.setChannelid(channel);
				report.setChannelitemid(channelitem);
				report.setNewusernum(values[0].longValue());
				report.setNlevel(level);
				report.setNologinnum(values[1].longValue());
				report.setServerid(sid);
				report.setStatdate(statdate);
				srmanager.updateUserLossWeekReport(report);
				logger.info("[创建服务器用户流失统计] [服务器:" + server.getName() + "] [id:" + report.getId() + "] [日期:" + DateUtil.formatDate(statdate, "yyyy-MM-dd") + "] [regstart:" + DateUtil.formatDate(regstart, "yyyy-MM-dd") + "] "
						+ "[regend:" + DateUtil.formatDate(regend, "yyyy-MM-dd") + "] [等级:" + level + "] [职业:" + Career.getCareerName((int)career) + "] [渠道:" + channel + "] [渠道项:" + channelitem + "]");
			}
		}
	}
}
