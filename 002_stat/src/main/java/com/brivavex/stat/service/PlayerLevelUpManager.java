/*
 * Exposes player level-up records and level statistics to the rest of the service layer, and adds
 * no logic of its own: every method forwards its arguments unchanged to the DAO. The DAO is
 * supplied through setPlayerLevelUpDAO, and initialize publishes the instance so that getInstance
 * stops returning null. The statistics methods come as overload families, where shorter parameter
 * lists omit the trailing channel and channel-item ids and reach the DAO's overload with the same
 * parameter list. No caching is done here, so every call reaches the DAO.
 */
package com.brivavex.stat.service;

import com.brivavex.stat.dao.PlayerLevelUpDAO;
import com.brivavex.stat.model.PlayerLevelUp;

import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PlayerLevelUpManager {

	protected static PlayerLevelUpManager m_self = null;
	
	protected static final Log log = LogFactory.getLog(PlayerLevelUpManager.class);
	
	/**
	 * The field shares its name with its type; inside the methods a simple name resolves to the
	 * variable first, so calls such as PlayerLevelUpDAO.save go to this injected instance, not to
	 * static members.
	 */
	protected PlayerLevelUpDAO PlayerLevelUpDAO;
	
	public static PlayerLevelUpManager getInstance(){
		return m_self;
	}

	public void initialize() throws Exception{
		m_self = this;
		
		System.out.println("["+PlayerLevelUpManager.class.getName()+"] [initialized]");
		log.info("["+PlayerLevelUpManager.class.getName()+"] [initialized]");
	}

	
	/**
	 * Returns the same object it was given after passing it to save.
	 */
	public PlayerLevelUp createPlayerLevelUp(PlayerLevelUp PlayerLevelUp){
		
		PlayerLevelUpDAO.save(PlayerLevelUp);
		
		return PlayerLevelUp;
	}
	
	public PlayerLevelUp getPlayerLevelUp(long id){		
		PlayerLevelUp PlayerLevelUp = PlayerLevelUpDAO.findById(id);
		return PlayerLevelUp;
	}
	
	public int getCount(){
		return PlayerLevelUpDAO.getRowNum();
	}
	
	public List getPlayerLevelUps(){
		return PlayerLevelUpDAO.findAll();
	}
	
	public List getPlayerLevelUps(int start,int length){
		return PlayerLevelUpDAO.findPageRows(start,length);
	}
	
	public void updatePlayerLevelUp(PlayerLevelUp d){
		PlayerLevelUpDAO.attachDirty(d);
	}
	public void deletePlayerLevelUp(long id){
		// The record is looked up twice, once for the null test and again as the argument to
		// delete.
		PlayerLevelUp d = getPlayerLevelUp(id);
		if(d!=null){
			PlayerLevelUpDAO.delete(getPlayerLevelUp(id));
		}
	}


	/**
	 * Each overload passes a registration window, a statistics window and, where given, channel
	 * and channel-item ids to the DAO method with the same parameters.
	 */
	public int getNewUserLevelNum(int level, Date regstart, Date regend, Date statstart, Date statend, long channelid, long channelitemid) {
		return PlayerLevelUpDAO.getNewUserLevelNum(level, regstart, regend, statstart, statend, channelid, channelitemid);
	}
	
	/**
	 * Takes an int array in place of a single level and forwards it as is to the DAO.
	 */
	public int getNewUserLevelNum(int[] levelrange, Date regstart, Date regend, Date statstart, Date statend, long channelid, long channelitemid) {
		return PlayerLevelUpDAO.getNewUserLevelNum(levelrange, regstart, regend, statstart, statend, channelid, channelitemid);
	}
	
	public int getNewUserLevelNum(int level, Date regstart, Date regend, Date statstart, Date statend, long channelid) {
		return PlayerLevelUpDAO.getNewUserLevelNum(level, regstart, regend, statstart, statend, channelid);
	}
	
	public int getNewUserLevelNum(int level, Date regstart, Date regend, Date statstart, Date statend) {
		return PlayerLevelUpDAO.getNewUserLevelNum(level, regstart, regend, statstart, statend);
	}
	
	/**
	 * Forwards to the DAO's getNewUserUpLevelNum family, with the same optional trailing channel
	 * ids as getNewUserLevelNum.
	 */
	public int getNewUserUpLevelNum(int level, Date regstart, Date regend, Date statstart, Date statend, long channelid, long channelitemid){
		return PlayerLevelUpDAO.getNewUserUpLevelNum(level, regstart, regend, statstart, statend, channelid, channelitemid);
	}
	
	public int getNewUserUpLevelNum(int level, Date regstart, Date regend, Date statstart, Date statend, long channelid){
		return PlayerLevelUpDAO.getNewUserUpLevelNum(level, regstart, regend, statstart, statend, channelid);
	}
	
	public int getNewUserUpLevelNum(int level, Date regstart, Date regend, Date statstart, Date statend){
		return PlayerLevelUpDAO.getNewUserUpLevelNum(level, regstart, regend, statstart, statend);
	}
	
	/**
	 * Without a server id the DAO overload takes only the time window; the next overload adds the
	 * server id.
	 */
	public long getNewPlayerMaxLevelSum(Date starttime, Date endtime) {
		return PlayerLevelUpDAO.getNewPlayerMaxLevelSum(starttime, endtime);
	}

	public long getNewPlayerMaxLevelSum(Date starttime, Date endtime, long serverid) {
		return PlayerLevelUpDAO.getNewPlayerMaxLevelSum(starttime, endtime, serverid);
	}
	
	public PlayerLevelUpDAO getPlayerLevelUpDAO() {
		return PlayerLevelUpDAO;
	}

	/**
	 * Must be called before any other instance method, since every one of them dereferences this
	 * field.
	 */
	public void setPlayerLevelUpDAO(PlayerLevelUpDAO PlayerLevelUpDAO) {
		this.PlayerLevelUpDAO = PlayerLevelUpDAO;
	}



}
