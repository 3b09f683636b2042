/*
 * Exposes PlayerLogin rows through a process-wide instance that initialize() publishes. CRUD calls
 * and login counts all go straight to PlayerLoginDAO, with no cache, queue or thread in between.
 * The count methods come in pairs, one over every server and one taking a serverid, and both hand
 * the start and end times to the DAO exactly as received.
 */
package com.brivavex.stat.service;

import com.brivavex.stat.dao.PlayerLoginDAO;
import com.brivavex.stat.model.PlayerLogin;

import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Thin wrapper over PlayerLoginDAO. getInstance() returns null until initialize() has set m_self.
 */
public class PlayerLoginManager {

	protected static PlayerLoginManager m_self = null;

	protected static final Log log = LogFactory.getLog(PlayerLoginManager.class);

	protected PlayerLoginDAO playerLoginDAO;

	public static PlayerLoginManager getInstance(){
		return m_self;
	}

	public void initialize() throws Exception{
		// Only publishes the instance; unlike the queued managers there is no worker to start, so
		// the DAO must already be injected before calls arrive.
		m_self = this;

		System.out.println("["+PlayerLoginManager.class.getName()+"] [initialized]");
		log.info("["+PlayerLoginManager.class.getName()+"] [initialized]");
	}

	public PlayerLogin createPlayerLogin(PlayerLogin playerLogin){
		// Saves on the caller's thread and returns the same object that was passed in.
		playerLoginDAO.save(playerLogin);
		return playerLogin;
	}

	public PlayerLogin getPlayerLogin(long id){
		return playerLoginDAO.findById(id);
	}

	public int getCount(){
		return playerLoginDAO.getRowNum();
	}

	public List getPlayerLogins(){
		return playerLoginDAO.findAll();
	}

	public List getPlayerLogins(int start,int length){
		return playerLoginDAO.findPageRows(start,length);
	}

	public void updatePlayerLogin(PlayerLogin d){
		playerLoginDAO.attachDirty(d);
	}

	public void deletePlayerLogin(long id){
		// Looks the row up first and deletes only if it is found, so an unknown id is silently
		// ignored.
		PlayerLogin d = getPlayerLogin(id);
		if(d!=null){
			playerLoginDAO.delete(d);
		}
	}

	/**
	 * Unlike PlayerLogoutManager's day-based methods, these take explicit start and end times and
	 * do no rounding to midnight.
	 */
	public int getLoginNum(Date starttime, Date endtime) {
		return playerLoginDAO.getLoginNum(starttime, endtime);
	}

	public int getLoginNum(Date starttime, Date endtime, long serverid) {
		return playerLoginDAO.getLoginNum(starttime, endtime, serverid);
	}

	public int getLoginPlayerNum(Date starttime, Date endtime) {
		return playerLoginDAO.getLoginPlayerNum(starttime, endtime);
	}

	public int getLoginPlayerNum(Date starttime, Date endtime, long serverid) {
		return playerLoginDAO.getLoginPlayerNum(starttime, endtime, serverid);
	}

	public int getLoginUserNum(Date starttime, Date endtime) {
		return playerLoginDAO.getLoginUserNum(starttime, endtime);
	}

	public int getLoginUserNum(Date starttime, Date endtime, long serverid) {
		return playerLoginDAO.getLoginUserNum(starttime, endtime, serverid);
	}

	public int getNewPlayerLoginNum(Date starttime, Date endtime) {
		return playerLoginDAO.getNewPlayerLoginNum(starttime, endtime);
	}

	public int getNewPlayerLoginNum(Date starttime, Date endtime, long serverid) {
		return playerLoginDAO.getNewPlayerLoginNum(starttime, endtime, serverid);
	}

	public PlayerLoginDAO getPlayerLoginDAO() {
		return playerLoginDAO;
	}

	public void setPlayerLoginDAO(PlayerLoginDAO playerLoginDAO) {
		this.playerLoginDAO = playerLoginDAO;
	}
}
