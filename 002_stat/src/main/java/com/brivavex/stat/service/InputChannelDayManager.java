/*
 * Thin service over InputChannelDayDAO that passes each call straight to the DAO. It covers
 * create, fetch, paging, update and delete, plus input sums and per-channel figures over a date
 * range. The instance that runs initialize becomes the one returned by getInstance, which is null
 * before that.
 */
package com.brivavex.stat.service;

import com.brivavex.stat.dao.InputChannelDayDAO;
import com.brivavex.stat.model.InputChannelDay;

import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class InputChannelDayManager {

	protected static InputChannelDayManager m_self = null;
	
	protected static final Log logger = LogFactory.getLog(InputChannelDayManager.class);
	
	protected InputChannelDayDAO inputChannelDayDAO;
	
	public static InputChannelDayManager getInstance() {
		return m_self;
	}

	public void initialize() throws Exception {
		m_self = this;
		System.out.println("["+InputChannelDayManager.class.getName()+"] [initialized]");
		logger.info("["+InputChannelDayManager.class.getName()+"] [initialized]");
	}
	
	/**
	 * Returns the object it was given once the DAO has saved it.
	 */
	public InputChannelDay createInputChannelDay(InputChannelDay inputChannelDay) {
		inputChannelDayDAO.save(inputChannelDay);
		return inputChannelDay;
	}

	public InputChannelDay getInputChannelDay(long id) {
		InputChannelDay inputChannelDay = inputChannelDayDAO.findById(id);
		return inputChannelDay;
	}

	public int getCount() {
		return inputChannelDayDAO.getRowNum();
	}
	
	public List getInputChannelDays(){
		return inputChannelDayDAO.findAll();
	}
	
	public List getInputChannelDays(int start, int length){
		return inputChannelDayDAO.findPageRows(start, length);
	}

	public void updateInputChannelDay(InputChannelDay d){
		inputChannelDayDAO.attachDirty(d);
	}
	
	/**
	 * Looks the row up first, so an unknown id skips the delete instead of passing null.
	 */
	public void deleteInputChannelDay (long id) {
		InputChannelDay d = getInputChannelDay(id);
		if(d!=null) {
			inputChannelDayDAO.delete(getInputChannelDay(id));
		}
	}

	/**
	 * The dates go to the DAO unchanged; no alignment to day boundaries is done here.
	 */
	public long getAllInput(Date startdate , Date enddate){
		return inputChannelDayDAO.getAllInput(startdate, enddate);
	}
	
	/**
	 * Returns one long from the DAO for a channel and channel item between the two dates.
	 * getChannelInputs takes the same arguments and returns the rows as a list.
	 */
	public long getChannelInput(Date startdate , Date enddate , long channelid, long channelitemid){
		return inputChannelDayDAO.getChannelInput(startdate, enddate , channelid, channelitemid);
	}
	
	public List<InputChannelDay> getChannelInputs(Date startdate , Date enddate, long channelid, long channelitemid){
		return inputChannelDayDAO.listChannelInput(startdate, enddate, channelid, channelitemid);
	}
	
	public InputChannelDayDAO getInputChannelDayDAO() {
		return inputChannelDayDAO;
	}

	public void setInputChannelDayDAO(InputChannelDayDAO inputChannelDayDAO) {
		this.inputChannelDayDAO = inputChannelDayDAO;
	}
	
	

	
}
