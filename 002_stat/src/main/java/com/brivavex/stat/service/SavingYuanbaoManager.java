/*
 * Stores and reads recharge records: createSavingYuanbao saves one through the DAO,
 * getSavingYuanbao finds one by order number, and every other method hands a report query straight
 * to the DAO and returns its sum, count or average level unchanged. Each figure comes as a pair of
 * overloads, and the one without a server id passes -1 where its twin passes the caller's id. The
 * DAO must be set through setSavingYuanbaoDAO, and initialize must run before getInstance returns
 * anything but null.
 */
package com.brivavex.stat.service;

import com.brivavex.stat.dao.SavingYuanbaoDAO;
import com.brivavex.stat.model.SavingYuanbao;

import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Recharge orders: the duplicate-order lookup and the recharge figures of the economy and user
 * reports. Figures count successful recharges only; overloads without a server id cover all
 * servers.
 */
public class SavingYuanbaoManager {

	/**
	 * Shared instance, set only by initialize, so callers of getInstance must run after startup or
	 * they get null.
	 */
	protected static SavingYuanbaoManager m_self = null;

	protected static final Log log = LogFactory.getLog(SavingYuanbaoManager.class);

	protected SavingYuanbaoDAO savingYuanbaoDAO;

	public static SavingYuanbaoManager getInstance() {
		return m_self;
	}

	public void initialize() throws Exception {
		m_self = this;
		System.out.println("[" + SavingYuanbaoManager.class.getName() + "] [initialized]");
		log.info("[" + SavingYuanbaoManager.class.getName() + "] [initialized]");
	}

	/**
	 * Saves through the DAO and hands back the same instance it was given, not a new one.
	 */
	public SavingYuanbao createSavingYuanbao(SavingYuanbao sy) {
		savingYuanbaoDAO.save(sy);
		return sy;
	}

	/**
	 * The recharge stored under this order number, or null.
	 */
	public SavingYuanbao getSavingYuanbao(String orderno) {
		// When several rows share the order number, the first in the DAO's list is returned; an
		// empty list gives null.
		List list = savingYuanbaoDAO.findByOrderno(orderno);
		if (list.size() > 0) {
			return (SavingYuanbao) list.get(0);
		}
		return null;
	}

	public long getSavingRmbAmount(Date start, Date end) {
		// Passes -1 in the server-id position; the serverid overload below passes its argument
		// there instead, and each later pair repeats this.
		return savingYuanbaoDAO.getRmbAmount(start, end, -1);
	}

	public long getSavingRmbAmount(long serverid, Date start, Date end) {
		return savingYuanbaoDAO.getRmbAmount(start, end, serverid);
	}

	public long getSavingYuanbaoAmount(Date start, Date end) {
		return savingYuanbaoDAO.getYuanbaoAmount(start, end, -1);
	}

	public long getSavingYuanbaoAmount(long serverid, Date start, Date end) {
		return savingYuanbaoDAO.getYuanbaoAmount(start, end, serverid);
	}

	public int getSavingYuanbaoUsernum(Date start, Date end) {
		return savingYuanbaoDAO.getUserNum(start, end, -1);
	}

	public int getSavingYuanbaoUsernum(long serverid, Date start, Date end) {
		return savingYuanbaoDAO.getUserNum(start, end, serverid);
	}

	public float getSavingYuanbaoUserAvgLevel(Date start, Date end) {
		return savingYuanbaoDAO.getUserAvgLevel(start, end, -1);
	}

	public float getSavingYuanbaoUserAvgLevel(long serverid, Date start, Date end) {
		return savingYuanbaoDAO.getUserAvgLevel(start, end, serverid);
	}

	/**
	 * Same shape as the average-level pair above, but calls getFirstUserAvgLevel instead of
	 * getUserAvgLevel.
	 */
	public float getFirstSavingYuanbaoUserAvgLevel(Date start, Date end) {
		return savingYuanbaoDAO.getFirstUserAvgLevel(start, end, -1);
	}

	public float getFirstSavingYuanbaoUserAvgLevel(long serverid, Date start, Date end) {
		return savingYuanbaoDAO.getFirstUserAvgLevel(start, end, serverid);
	}

	/**
	 * Yuanbao bought in the window by users registered in it.
	 */
	public long getNewUserSavingYuanbaoAmount(Date start, Date end) {
		return savingYuanbaoDAO.getNewUserYuanbaoAmount(start, end, -1);
	}

	public long getNewUserSavingYuanbaoAmount(long serverid, Date start, Date end) {
		return savingYuanbaoDAO.getNewUserYuanbaoAmount(start, end, serverid);
	}

	/**
	 * The totals take no date range, only the server id or -1.
	 */
	public long getSavingYuanbaoTotal() {
		return savingYuanbaoDAO.getYuanbaoTotal(-1);
	}

	public long getSavingYuanbaoTotal(long serverid) {
		return savingYuanbaoDAO.getYuanbaoTotal(serverid);
	}

	public long getSavingRmbTotal() {
		return savingYuanbaoDAO.getRmbTotal(-1);
	}

	public long getSavingRmbTotal(long serverid) {
		return savingYuanbaoDAO.getRmbTotal(serverid);
	}

	public SavingYuanbaoDAO getSavingYuanbaoDAO() {
		return savingYuanbaoDAO;
	}

	public void setSavingYuanbaoDAO(SavingYuanbaoDAO savingYuanbaoDAO) {
		this.savingYuanbaoDAO = savingYuanbaoDAO;
	}
}
