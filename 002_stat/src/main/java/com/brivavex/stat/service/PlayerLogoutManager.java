/*
 * Wraps PlayerLogoutDAO for logout rows and online-time totals; getInstance() serves the instance
 * once initialize() has run. Row methods forward directly. The online-time methods take one
 * statdate, widen it with day() to that whole calendar day and pass the two bounds on, with or
 * without a serverid.
 */
package com.brivavex.stat.service;

import com.brivavex.stat.dao.PlayerLogoutDAO;
import com.brivavex.stat.model.PlayerLogout;

import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Thin wrapper over PlayerLogoutDAO. getInstance() returns null until initialize() has set m_self.
 */
public class PlayerLogoutManager {

	protected static PlayerLogoutManager m_self = null;

	protected static final Log log = LogFactory.getLog(PlayerLogoutManager.class);

	protected PlayerLogoutDAO playerLogoutDAO;

	public static PlayerLogoutManager getInstance(){
		return m_self;
	}

	public void initialize() throws Exception{
		m_self = this;

		System.out.println("["+PlayerLogoutManager.class.getName()+"] [initialized]");
		log.info("["+PlayerLogoutManager.class.getName()+"] [initialized]");
	}

	public PlayerLogout createPlayerLogout(PlayerLogout playerLogout){
		playerLogoutDAO.save(playerLogout);
		return playerLogout;
	}

	public PlayerLogout getPlayerLogout(long id){
		return playerLogoutDAO.findById(id);
	}

	public int getCount(){
		return playerLogoutDAO.getRowNum();
	}

	public List getPlayerLogouts(){
		return playerLogoutDAO.findAll();
	}

	public List getPlayerLogouts(int start,int length){
		return playerLogoutDAO.findPageRows(start,length);
	}

	public void updatePlayerLogout(PlayerLogout d){
		playerLogoutDAO.attachDirty(d);
	}

	public void deletePlayerLogout(long id){
		PlayerLogout d = getPlayerLogout(id);
		if(d!=null){
			playerLogoutDAO.delete(d);
		}
	}

	/**
	 * The day of statdate, from its midnight to the next one.
	 */
	private static Date[] day(Date statdate) {
		// Uses the JVM's default time zone, so the same instant can fall on different days on
		// machines set to different zones.
		java.util.Calendar cal = java.util.Calendar.getInstance();
		cal.setTime(statdate);
		cal.set(java.util.Calendar.HOUR_OF_DAY, 0);
		cal.set(java.util.Calendar.MINUTE, 0);
		cal.set(java.util.Calendar.SECOND, 0);
		cal.set(java.util.Calendar.MILLISECOND, 0);
		Date start = cal.getTime();
		// Example: a statdate of 15:42:10.500 gives 00:00:00.000 that day and 00:00:00.000 the
		// next. Adding to DAY_OF_YEAR rolls into the next month or year as needed, and on a
		// daylight-saving change the span is 23 or 25 hours.
		cal.add(java.util.Calendar.DAY_OF_YEAR, 1);
		return new Date[]{start, cal.getTime()};
	}

	/**
	 * Online time of the logouts on statdate's day.
	 */
	public long getOnlinetime(Date statdate) {
		Date[] d = day(statdate);
		// Any time of day in statdate gives the same result, because only its calendar day is
		// used.
		return playerLogoutDAO.getOnlinetime(d[0], d[1]);
	}

	/**
	 * Same day window, narrowed to one serverid.
	 */
	public long getOnlinetime(Date statdate, long serverid) {
		Date[] d = day(statdate);
		return playerLogoutDAO.getOnlinetime(d[0], d[1], serverid);
	}

	/**
	 * Online time on statdate's day of the players created that day.
	 */
	public long getNewPlayerOnlinetime(Date statdate) {
		Date[] d = day(statdate);
		return playerLogoutDAO.getNewPlayerOnlinetime(d[0], d[1]);
	}

	public long getNewPlayerOnlinetime(Date statdate, long serverid) {
		Date[] d = day(statdate);
		return playerLogoutDAO.getNewPlayerOnlinetime(d[0], d[1], serverid);
	}

	public PlayerLogoutDAO getPlayerLogoutDAO() {
		return playerLogoutDAO;
	}

	public void setPlayerLogoutDAO(PlayerLogoutDAO playerLogoutDAO) {
		this.playerLogoutDAO = playerLogoutDAO;
	}
}
