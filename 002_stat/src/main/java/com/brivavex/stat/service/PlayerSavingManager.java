/*
 * Collects PlayerSaving records passed to addNewPlayerSaving into a queue, and a background thread
 * started by initialize drains that queue and writes the records with PlayerSavingDAO.batchAdd in
 * groups of at most 100. The caller threads and the writer thread share the queue, the static
 * instance and the DAO. The DAO must be set through setPlayerSavingDAO, and initialize must run
 * before addNewPlayerSaving, because the queue is only created there. The other methods go
 * straight to the DAO: createPlayerSaving saves one record synchronously, and the lookup, paging,
 * delete and circulation or game-produce totals pass their filters through unchanged.
 */
package com.brivavex.stat.service;

import com.brivavex.stat.dao.PlayerSavingDAO;
import com.brivavex.stat.model.PlayerSaving;
import com.brivavex.tools.queue.DefaultQueue;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * PlayerSaving Manager
 *
 *
 */
public class PlayerSavingManager implements Runnable
{
    protected static PlayerSavingManager m_self = null;

    protected static final Log log = LogFactory.getLog(PlayerSavingManager.class);

    protected PlayerSavingDAO PlayerSavingDAO;

    private DefaultQueue queue;
    
    /**
     * Returns null until initialize has run, since m_self is only assigned there.
     */
    public static PlayerSavingManager getInstance()
    {
        return m_self;
    }
    
    public void initialize() throws Exception
    {   
    	// The queue is created before m_self is published and before the thread starts, so neither
    	// getInstance callers nor run ever see a null queue.
    	queue = new DefaultQueue(2000000);
        m_self = this;
        Thread t = new Thread(this,"PlayerSavingManager");
        t.start();
        System.out.println("["+PlayerSavingManager.class.getName()+"] [initialized]");   
        log.info("["+PlayerSavingManager.class.getName()+"] [initialized]");
    }
    
    /**
     * Polls forever: nothing breaks out of while(true), and an error in one pass is logged without
     * stopping the thread.
     */
    public void run() {
    	while(true) {
    		long now = System.currentTimeMillis();
    		try {
    			ArrayList<PlayerSaving> pslist = new ArrayList<PlayerSaving>();
    			// Fills one batch and stops when the queue is empty, when pop yields null, or at
    			// 100 records. With 250 queued, three passes write 100, 100 and 50.
    			while(!queue.isEmpty()) {
    				PlayerSaving ps = (PlayerSaving)queue.pop();
    				if(ps == null) {
    					break;
    				}
    				pslist.add(ps);
    				if(pslist.size() >= 100) {
    					break;
    				}
    			}
    			if(pslist.size()>0) {
    				PlayerSavingDAO.batchAdd(pslist);
    				log.info("[批量创建] ["+pslist.size()+"] ["+(System.currentTimeMillis()-now)+"ms]");
    			} else {
    				// Waits 200 ms only when a pass found nothing, so a backlog is drained with no
    				// pause between batches.
    				Thread.sleep(200);
    			}
    		} catch(Throwable e) {
    			e.printStackTrace();
    			log.error("[批量创建] [异常]",e);
    		}
    		
    	}
    }
    
    /**
     * Returns at once; the record reaches the database on a later pass of run.
     */
    public void addNewPlayerSaving(PlayerSaving ps) {
    	queue.push(ps);
    }
    
    /**
     * Writes immediately through the DAO instead of going through the queue, and returns the same
     * object that was passed in.
     */
    public PlayerSaving createPlayerSaving(PlayerSaving PlayerSaving) 
    {         
    	
        PlayerSavingDAO.save(PlayerSaving);

        return PlayerSaving;
    }

    public PlayerSaving getPlayerSaving(long id)
    {
        PlayerSaving PlayerSaving = PlayerSavingDAO.findById(id);
        
        return PlayerSaving;
        
    }
    public int getCount()
    {
    	return PlayerSavingDAO.getRowNum();
    }
    public List getPlayerSavings()
    {
        return PlayerSavingDAO.findAll();
    }
    public List getPlayerSavings(int start,int length)
    {
        return PlayerSavingDAO.findPageRows(start,length);    	    	
    }

    public void updatePlayerSaving(PlayerSaving d)
    {                
        PlayerSavingDAO.attachDirty(d);
    }

    /**
     * An unknown id is ignored, because delete is only called once a matching row was found.
     */
    public void deletePlayerSaving(long id)
    {
    	PlayerSaving d = getPlayerSaving(id);
    	if(d != null){
    		PlayerSavingDAO.delete(getPlayerSaving(id));
    	}
    	
    }
    
    /**
     * Passes the serverid filter on to the DAO; the overload below runs the same query without
     * serverid.
     */
    public long getCirculateAmount(Date starttime,Date endtime,long serverid,int currencyType)
    {
    	return PlayerSavingDAO.getCirculateAmount(starttime,endtime,serverid,currencyType);
    }
    
    public long getCirculateAmount(Date starttime,Date endtime,int currencyType)
    {
    	return PlayerSavingDAO.getCirculateAmount(starttime,endtime,currencyType);    	    	
    }
    
    public int getCirculatePlayerNum(Date starttime,Date endtime,long serverid,int currencyType)
    {
    	return PlayerSavingDAO.getCirculateUniPlayerNum(starttime,endtime,serverid,currencyType);
    }    
    
    public int getCirculateUserNum(Date starttime,Date endtime,int currencyType)
    {
    	return PlayerSavingDAO.getCirculateUniUserNum(starttime,endtime,currencyType);
    }
    
    /**
     * Same pattern for game-produce totals: the first overload adds serverid, the second leaves it
     * out.
     */
    public long getGameProduceAmount(Date starttime,Date endtime,long serverid,int currencyType)
    {
    	return PlayerSavingDAO.getGameProduceAmount(starttime,endtime,serverid,currencyType);
    }
    
    public long getGameProduceAmount(Date starttime,Date endtime,int currencyType)
    {
    	return PlayerSavingDAO.getGameProduceAmount(starttime,endtime,currencyType);
    }
    
    public int getGameProduceUniPlayerNum(Date starttime,Date endtime,long serverid,int currencyType)
    {
    	return PlayerSavingDAO.getGameProduceUniPlayerNum(starttime,endtime,serverid,currencyType);
    }
    
    public int getGameProduceUserNum(Date starttime,Date endtime,int currencyType)
    {
    	return PlayerSavingDAO.getGameProduceUniUserNum(starttime,endtime,currencyType);
    }
  
    public PlayerSavingDAO getPlayerSavingDAO()
    {
        return PlayerSavingDAO;
    }

    /**
     * Must be called before initialize's thread finds any queued records, since run and every
     * query read this field.
     */
    public void setPlayerSavingDAO(PlayerSavingDAO PlayerSavingDAO)
    {
        this.PlayerSavingDAO = PlayerSavingDAO;
    }    
}
