/*
 * Accepts online-player records either directly through createOnlinePlayer or through a bounded
 * in-memory queue, which a dedicated thread drains into OnlinePlayerDAO.batchAdd. initialize()
 * must run first: it builds the queue, publishes the singleton and starts that thread. The
 * remaining methods read or delete rows and pass the DAO's peak and average online figures
 * straight through.
 */
package com.brivavex.stat.service;

import com.brivavex.stat.dao.OnlinePlayerDAO;
import com.brivavex.stat.model.OnlinePlayer;
import com.brivavex.tools.queue.DefaultQueue;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * OnlinePlayer Manager. New rows are queued and written in batches by a writer thread, as in
 * PlayerSavingManager.
 */
public class OnlinePlayerManager implements Runnable
{
    protected static OnlinePlayerManager m_self = null;

    protected static final Log log = LogFactory.getLog(OnlinePlayerManager.class);

    protected OnlinePlayerDAO onlinePlayerDAO;

    private DefaultQueue queue;

    public static OnlinePlayerManager getInstance()
    {
        return m_self;
    }

    public void initialize() throws Exception
    {
    	// Created before the thread starts, so run() never sees a null queue; 2000000 is the
    	// capacity handed to DefaultQueue.
    	queue = new DefaultQueue(2000000);
        m_self = this;
        Thread t = new Thread(this,"OnlinePlayerManager");
        t.start();
        System.out.println("["+OnlinePlayerManager.class.getName()+"] [initialized]");
        log.info("["+OnlinePlayerManager.class.getName()+"] [initialized]");
    }

    /**
     * Never returns: the Throwable handler also catches the InterruptedException from sleep, so
     * interrupting the thread does not stop it.
     */
    public void run() {
    	while(true) {
    		long now = System.currentTimeMillis();
    		try {
    			ArrayList<OnlinePlayer> oplist = new ArrayList<OnlinePlayer>();
    			while(!queue.isEmpty()) {
    				OnlinePlayer op = (OnlinePlayer)queue.pop();
    				if(op == null) {
    					break;
    				}
    				oplist.add(op);
    				// Caps a batch at 100; with 250 entries queued, the loop writes 100, 100 and
    				// then 50 over three passes, with no sleep between them.
    				if(oplist.size() >= 100) {
    					break;
    				}
    			}
    			if(oplist.size()>0) {
    				onlinePlayerDAO.batchAdd(oplist);
    				log.info("[批量创建] ["+oplist.size()+"] ["+(System.currentTimeMillis()-now)+"ms]");
    			} else {
    				// Sleeps only when a pass found nothing, so a steady stream of entries is
    				// written back to back.
    				Thread.sleep(200);
    			}
    		} catch(Throwable e) {
    			e.printStackTrace();
    			log.error("[批量创建] [异常]",e);
    		}
    	}
    }

    /**
     * Only queues the entry; run writes it later in a batch.
     */
    public void addNewOnlinePlayer(OnlinePlayer op) {
    	queue.push(op);
    }

    public OnlinePlayer createOnlinePlayer(OnlinePlayer op)
    {
        // Writes at once on the caller's thread, outside the queue, so this row is neither batched
        // nor ordered with queued entries.
        onlinePlayerDAO.save(op);
        return op;
    }

    public OnlinePlayer getOnlinePlayer(long id)
    {
        return onlinePlayerDAO.findById(id);
    }

    public int getCount()
    {
    	return onlinePlayerDAO.getRowNum();
    }

    public List getOnlinePlayers(int start,int length)
    {
        return onlinePlayerDAO.findPageRows(start,length);
    }

    public void deleteOnlinePlayer(long id)
    {
    	// Nothing happens when the id is not found.
    	OnlinePlayer d = getOnlinePlayer(id);
    	if(d != null){
    		onlinePlayerDAO.delete(d);
    	}
    }

    /**
     * Highest total online count of one minute (all maps and camps added up).
     */
    public int getMaxOnlineNum(Date starttime,Date endtime)
    {
    	return onlinePlayerDAO.getMaxOnlineNum(starttime,endtime);
    }

    public int getMaxOnlineNum(Date starttime,Date endtime,long serverid)
    {
    	return onlinePlayerDAO.getMaxOnlineNum(starttime,endtime,serverid);
    }

    public int getMaxOnlineNum()
    {
    	return onlinePlayerDAO.getMaxOnlineNum();
    }

    public int getMaxOnlineNum(long serverid)
    {
    	return onlinePlayerDAO.getMaxOnlineNum(serverid);
    }

    /**
     * Average of the per-minute total online counts.
     */
    public float getAvgOnlineNum(Date starttime,Date endtime)
    {
    	return onlinePlayerDAO.getAvgOnlineNum(starttime,endtime);
    }

    public float getAvgOnlineNum(Date starttime,Date endtime,long serverid)
    {
    	return onlinePlayerDAO.getAvgOnlineNum(starttime,endtime,serverid);
    }

    public float getAvgOnlineNum()
    {
    	return onlinePlayerDAO.getAvgOnlineNum();
    }

    public float getAvgOnlineNum(long serverid)
    {
    	return onlinePlayerDAO.getAvgOnlineNum(serverid);
    }

    public OnlinePlayerDAO getOnlinePlayerDAO()
    {
        return onlinePlayerDAO;
    }

    public void setOnlinePlayerDAO(OnlinePlayerDAO onlinePlayerDAO)
    {
        this.onlinePlayerDAO = onlinePlayerDAO;
    }
}
