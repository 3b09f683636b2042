/*
 * Fronts the PlayerStat table with a cache and a write-behind list. Lookups by id or by name and
 * server check an LruMapCache that stores each record under two keys, its id and name#server. On a
 * miss they fall back to the DAO and cache what it returns. updatePlayerStat only caches the
 * record and appends it to dirtyPlayerStats; the PlayerStatConcreter thread writes those records
 * in batches, and destroy stops that thread and writes whatever is still pending. Creates and
 * deletes reach the DAO at once, and the count, sum and map queries pass their filters straight
 * through. setPlayerStatDAO and initialize must run before use, and destroy only after initialize.
 */
package com.brivavex.stat.service;

import com.brivavex.stat.dao.PlayerStatDAO;
import com.brivavex.stat.model.PlayerStat;
import com.brivavex.tools.cache.LruMapCache;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * PlayerStat Manager
 *
 *
 */
public class PlayerStatManager
{
    /**
     * Assigned by initialize; getInstance returns null before then.
     */
    protected static PlayerStatManager m_self = null;

    protected static final Log logger = LogFactory.getLog(PlayerStatManager.class);

    /**
     * Static, so every instance shares it, and each call to initialize replaces it with an empty
     * cache.
     */
    protected static LruMapCache mCache;

    /**
     * Set by setPlayerStatDAO. Every read, every immediate write and the writer thread's batches
     * all go through it.
     */
    protected PlayerStatDAO playerStatDAO;

    /**
     * Pending updates are shared between updatePlayerStat callers and the writer thread, hence the
     * synchronized wrapper. Entries are removed only by PlayerStatConcreter, and by destroy once
     * that thread has stopped.
     */
    protected static List<PlayerStat> dirtyPlayerStats = Collections.synchronizedList(new LinkedList<PlayerStat>());

    /**
     * The writer thread; destroy interrupts and joins it, so destroy needs initialize to have run
     * first.
     */
    protected Thread concreter;
        
    public static PlayerStatManager getInstance()
    {
        return m_self;
    }
    
    /**
     * Creates the cache before publishing the instance. It then starts the writer thread, which
     * loops until destroy stops it.
     */
    public void initialize() throws Exception
    {   
    	mCache = new LruMapCache();   
        m_self = this;
        concreter = new Thread(new PlayerStatConcreter(),"PlayerStatConcreter");
        // Started only after the cache exists and the instance is published, so the first
        // updatePlayerStat calls can already be cached and queued.
        concreter.start();
        System.out.println("["+PlayerStatManager.class.getName()+"] [initialized]");   
        logger.info("["+PlayerStatManager.class.getName()+"] [initialized]");
    }
    
    /**
     * Saves first, so the record has its id before it is cached. Both keys are put because each
     * lookup reads only one of them.
     */
    public PlayerStat createPlayerStat(PlayerStat playerStat) 
    {           	    	
        playerStatDAO.save(playerStat);     
    	mCache.put(playerStat.getId(),playerStat);    	
        // Key example: name "bob" on server 3 gives "bob#3", the same string that
        // getPlayerStat(String, long) builds.
        mCache.put(playerStat.getName()+"#"+playerStat.getServer(),playerStat);
    	logger.info("[创建PlayerStat] ["+playerStat.getName()+"] ["+playerStat.getServer()+"] ["+playerStat.getChannel()+"] ["+playerStat.getChannelitem()+"]");
        return playerStat;
    }

    public PlayerStat getPlayerStat(long id)
    {  
    	if(mCache.get(id) != null){
    		return (PlayerStat)mCache.get(id);
    	}
    	// On a cache miss, a row the DAO finds is cached under both keys, so a later lookup by
    	// name and server also hits the cache.
    	PlayerStat playerStat = playerStatDAO.findById(id);
        if(playerStat != null){
        	mCache.put(playerStat.getId(),playerStat);    	
            mCache.put(playerStat.getName()+"#"+playerStat.getServer(),playerStat);
        }    
        return playerStat; 
    }
    public PlayerStat getPlayerStat(String name,long server)
    {    	    	   
    	PlayerStat ps = (PlayerStat)mCache.get(name+"#"+server);
    	if(ps != null) return ps;
    	// A null or empty result from the DAO gives null. When several rows come back, only the
    	// first is used and cached.
    	List list = playerStatDAO.findByNameAndServer(name,server);
    	if(list != null && list.size()>0){
    		ps = (PlayerStat)list.get(0);
    		mCache.put(ps.getId(),ps);    	
            mCache.put(ps.getName()+"#"+ps.getServer(),ps);
    		return ps;    		
    	}
        return null; 
    }
    /**
     * Delegates with no server filter; the overload below adds serverid.
     */
    public PlayerStat getMaxLevelPlayer(String username)
    {
    	return playerStatDAO.getMaxLevelPlayer(username);
    }
    /**
     * The user's player of the highest level on that server, or null.
     */
    public PlayerStat getMaxLevelPlayer(String username,long serverid)
    {
    	return playerStatDAO.getMaxLevelPlayer(username,serverid);
    }

    public int getCount()
    {
    	return playerStatDAO.getRowNum();
    }
    
    public int getCount(long serverid)
    {
    	return playerStatDAO.getRowNum(serverid);
    }
    
    public int getUserCount(long serverid)
    {
    	return playerStatDAO.getUserRowNum(serverid);
    }
    /**
     * statdate, days and serverid are passed unchanged; the manager does no date arithmetic of its
     * own.
     */
    public int getNologinUserCount(Date statdate,int days,long serverid)
    {
    	return playerStatDAO.getNologinUserRowNum(statdate,days,serverid);
    }
    public int getNologinNewUserCount(Date statdate,int days,long serverid)
    {
    	return playerStatDAO.getNologinNewUserRowNum(statdate,days,serverid);
    }
    /**
     * Same method name as above but a different DAO query: it takes a registration window and a
     * last-login time instead of a day count.
     */
    public int getNologinNewUserCount(long serverid,Date regstarttime,Date regendtime,Date lastlogintime)
    {
    	return playerStatDAO.getNologinNewUserRowNum(serverid,regstarttime, regendtime, lastlogintime);
    }
    public List getNologinNewUsers(Date regstart,Date regend,Date logintime,long serverid)
    {
    	return playerStatDAO.getNologinNewUsers(regstart, regend, logintime, serverid);
    }
    /**
     * The old-user counts take the server, a login window and a registration cutoff, in the order
     * each DAO method expects.
     */
    public int getActiveOldUserNum(long serverid,Date loginstarttime,Date loginendtime,Date befregtime)
    {
    	return playerStatDAO.getActiveOldUserNum(serverid, loginstarttime, loginendtime, befregtime);
    }
    public int getNologinActiveOldUserNum(long serverid,Date befregtime,Date loginstarttime,Date loginendtime)
    {
    	return playerStatDAO.getNologinActiveOldUserNum(serverid, befregtime, loginstarttime, loginendtime);
    }
    public List getPlayerStats()
    {
        return playerStatDAO.findAll();
    }
    /**
     * start and length go to the DAO as given, with no bounds check here.
     */
    public List getPlayerStats(int start,int length)
    {
        return playerStatDAO.findPageRows(start,length);
    	
    }

    /**
     * Does not touch the database; the record is written later by PlayerStatConcreter or by
     * destroy. Caching it under both keys first lets reads see the new values before the write
     * lands. Calling this twice for one record queues it twice.
     */
    public void updatePlayerStat(PlayerStat d)
    {
        dirtyPlayerStats.add(d);
	    mCache.put(d.getId(),d);    	
        mCache.put(d.getName()+"#"+d.getServer(),d);
            
    }

    /**
     * Removes the row from the database right away, then drops both cache keys so neither lookup
     * returns the deleted record; an unknown id does nothing.
     */
    public void deletePlayerStat(long id)
    {
    	PlayerStat d = getPlayerStat(id);
    	if(d != null){
    		playerStatDAO.delete(getPlayerStat(id));
    		mCache.remove(d.getId());
    		mCache.remove(d.getName()+"#"+d.getServer());
    	}
    	
    }
    
    /**
     * New-player counts: the DAO gets the time window, plus channel, channel item or server where
     * an overload takes them.
     */
    public int getNewPlayerNum(Date starttime,Date endtime)
    {
    	return playerStatDAO.getRowNum(starttime,endtime);
    }
    
    public int getChannelNewPlayerNum(Date starttime,Date endtime,long channelid,long channelitemid)
    {
    	return playerStatDAO.getChannelRowNum(starttime,endtime,channelid,channelitemid);
    }
    
    public int getChannelNewPlayerNum(Date starttime,Date endtime,long channelid)
    {
    	return playerStatDAO.getChannelRowNum(starttime,endtime,channelid);
    }
    
    public int getPlayerNum()
    {
    	return playerStatDAO.getRowNum();
    }
    
    public int getChannelPlayerNum(long channelid,long channelitemid)
    {
    	return playerStatDAO.getChannelRowNum(channelid,channelitemid);
    }
    
    public int getChannelPlayerNum(long channelid)
    {
    	return playerStatDAO.getChannelRowNum(channelid);
    }
    
    public int getNewPlayerNum(Date starttime,Date endtime,long serverid)
    {
    	return playerStatDAO.getRowNum(starttime,endtime,serverid);
    }    
    
    public int getNewPlayerNum(Date starttime,Date endtime,int day,long serverid)
    {
    	return playerStatDAO.getRowNum(starttime,endtime,serverid);
    } 
    
    public int getNewUserPlayerNum(Date starttime,Date endtime)
    {
    	return playerStatDAO.getNewUserPlayerNum(starttime,endtime);
    }
    
    public int getNewUserPlayerNum(Date starttime,Date endtime,long serverid)
    {
    	return playerStatDAO.getNewUserPlayerNum(starttime,endtime,serverid);
    }
    /**
     * Level sums are returned as long, unlike the int counts above; the overloads differ only in
     * which filters they pass on.
     */
    public long getNewPlayerMaxLevelSum(Date starttime,Date endtime,long serverid)
    {
    	return playerStatDAO.getNewPlayerMaxLevelSum(starttime,endtime,serverid);
    }
    public long getNewPlayerMaxLevelSum(Date starttime,Date endtime)
    {
    	return playerStatDAO.getNewPlayerMaxLevelSum(starttime,endtime);
    }
    public long getPlayerMaxLevelSum()
    {
    	return playerStatDAO.getPlayerMaxLevelSum();
    }
    public long getChannelPlayerMaxLevelSum(long channelid,long channelitemid)
    {
    	return playerStatDAO.getChannelPlayerMaxLevelSum(channelid, channelitemid);
    }
    public long getChannelPlayerMaxLevelSum(long channelid)
    {
    	return playerStatDAO.getChannelPlayerMaxLevelSum(channelid);
    }
    public int getNewPlayerUserNum(Date starttime,Date endtime,long serverid)
    {
    	return playerStatDAO.getNewPlayerUserNum(starttime,endtime,serverid);
    }
    
    public int getNewPlayerUserNum(Date starttime,Date endtime)
    {
    	return playerStatDAO.getNewPlayerUserNum(starttime,endtime);
    }
    
    public List getNewPlayerUsers(Date starttime,Date endtime,long serverid)
    {
    	return playerStatDAO.getNewPlayerUsers(starttime,endtime,serverid);
    }
    
    public List getNewPlayerUsers(Date starttime,Date endtime)
    {
    	return playerStatDAO.getNewPlayerUsers(starttime,endtime);
    }
    
    /**
     * The distribution maps are returned exactly as the DAO builds them; the serverid overloads
     * below run the same grouping for one server.
     */
    public HashMap<Integer,Integer> getPlayerSexMap()
    {
    	return playerStatDAO.getPlayerSexMap();
    }
    
    public HashMap<Integer,Integer> getPlayerPolcampMap()
    {
    	return playerStatDAO.getPlayerPolcampMap();    	
    }
    
    public HashMap<Integer,Integer> getPlayerCareerMap()
    {
    	return playerStatDAO.getPlayerCareerMap();
    }
    
    public HashMap<Integer,Integer> getPlayerSexMap(long serverid)
    {
    	return playerStatDAO.getPlayerSexMap(serverid);
    }
    
    public HashMap<Integer,Integer> getPlayerPolcampMap(long serverid)
    {
    	return playerStatDAO.getPlayerPolcampMap(serverid);    	
    }
    
    public HashMap<Integer,Integer> getPlayerCareerMap(long serverid)
    {
    	return playerStatDAO.getPlayerCareerMap(serverid);
    }
    
    public HashMap<Integer,Integer> getNewPlayerSexMap(Date starttime,Date endtime)
    {
    	return playerStatDAO.getNewPlayerSexMap(starttime,endtime);
    }
    
    public HashMap<Integer,Integer> getNewPlayerPolcampMap(Date starttime,Date endtime)
    {
    	return playerStatDAO.getNewPlayerPolcampMap(starttime,endtime);    	
    }
    
    public HashMap<Integer,Integer> getNewPlayerCareerMap(Date starttime,Date endtime)
    {
    	return playerStatDAO.getNewPlayerCareerMap(starttime,endtime);
    }
    
    public HashMap<Integer,Integer> getNewPlayerSexMap(Date starttime,Date endtime,long serverid)
    {
    	return playerStatDAO.getNewPlayerSexMap(starttime,endtime,serverid);
    }
    
    public HashMap<Integer,Integer> getNewPlayerPolcampMap(Date starttime,Date endtime,long serverid)
    {
    	return playerStatDAO.getNewPlayerPolcampMap(starttime,endtime,serverid);    	
    }
    
    public HashMap<Integer,Integer> getNewPlayerCareerMap(Date starttime,Date endtime,long serverid)
    {
    	return playerStatDAO.getNewPlayerCareerMap(starttime,endtime,serverid);
    }
    
    public HashMap<Integer,Integer> getNewUserPlayerSexMap(Date starttime,Date endtime)
    {
    	return playerStatDAO.getNewUserPlayerSexMap(starttime,endtime);
    }
    
    public HashMap<Integer,Integer> getNewUserPlayerPolcampMap(Date starttime,Date endtime)
    {
    	return playerStatDAO.getNewUserPlayerPolcampMap(starttime,endtime);    	
    }
    
    public HashMap<Integer,Integer> getNewUserPlayerCareerMap(Date starttime,Date endtime)
    {
    	return playerStatDAO.getNewUserPlayerCareerMap(starttime,endtime);
    }
    
    public HashMap<Integer,Integer> getNewUserPlayerSexMap(Date starttime,Date endtime,long serverid)
    {
    	return playerStatDAO.getNewUserPlayerSexMap(starttime,endtime,serverid);
    }
    
    public HashMap<Integer,Integer> getNewUserPlayerPolcampMap(Date starttime,Date endtime,long serverid)
    {
    	return playerStatDAO.getNewUserPlayerPolcampMap(starttime,endtime,serverid);    	
    }
    
    public HashMap<Integer,Integer> getNewUserPlayerCareerMap(Date starttime,Date endtime,long serverid)
    {
    	return playerStatDAO.getNewUserPlayerCareerMap(starttime,endtime,serverid);
    }
      
    public HashMap<Integer,Integer> getActivePlayerGameMap(Date starttime,Date endtime)
    {
    	return playerStatDAO.getActivePlayerGameMap(starttime,endtime);
    }
     
    public HashMap<Integer,Integer> getActivePlayerGameMap(Date starttime,Date endtime,long serverid)
    {
    	return playerStatDAO.getActivePlayerGameMap(starttime,endtime,serverid);
    }
      
    /**
     * The values here are Long, unlike the Integer counts of the maps above.
     */
    public HashMap<Integer,Long> getNewUserLevelMap(Date start,Date end)
    {
    	return playerStatDAO.getNewUserLevelMap(start,end);
    }
    
    public HashMap<Integer,Long> getNewUserLevelMap(Date start,Date end,long serverid)
    {
    	return playerStatDAO.getNewUserLevelMap(start,end,serverid);
    }
    
    /**
     * nologindays goes to the DAO as is; the channel overloads below narrow the same map by
     * channel and by channel item.
     */
    public HashMap<Integer,Long> getNoLoginLevelMap(int nologindays)
    {
    	return playerStatDAO.getNoLoginLevelMap(nologindays);
    }
    
    public HashMap<Integer,Long> getNoLoginLevelMap(int nologindays,long serverid)
    {
    	return playerStatDAO.getNoLoginLevelMap(nologindays,serverid);
    }

    public HashMap<Integer,Long> getNoLoginLevelMapByChannel(int nologindays,long channel)
    {
    	return playerStatDAO.getNoLoginLevelMapByChannel(nologindays,channel);
    }
    
    public HashMap<Integer,Long> getNoLoginLevelMapByChannel(int nologindays,long channel,long channelitem)
    {
    	return playerStatDAO.getNoLoginLevelMapByChannel(nologindays,channel,channelitem);
    }
    
    public PlayerStatDAO getPlayerStatDAO()
    {
        return playerStatDAO;
    }

    public void setPlayerStatDAO(PlayerStatDAO playerStatDAO)
    {
        this.playerStatDAO = playerStatDAO;
    }  

    /**
     * Stops the writer thread and waits for its last batch, then writes every pending update in a
     * single batchUpdate call, with no batch size limit, and empties the list.
     */
    public void destroy(){
    	// Interrupting wakes the thread if it is sleeping. If it is inside batchUpdate, the flag
    	// is seen at the next loop test, and join waits for that batch to finish.
    	concreter.interrupt();
    	try{
    		// An InterruptedException from join is swallowed, so the flush below still runs.
    		concreter.join();
    	}catch(InterruptedException e){
    	}
    	long l = System.currentTimeMillis();
    	// The shared list itself is passed to the DAO, so every record still pending, including
    	// any put back after a failed batch, is written here.
    	playerStatDAO.batchUpdate(dirtyPlayerStats);
    	logger.debug("[Destroy] [保存所有playerstat] [更新:"+dirtyPlayerStats.size()+"] [执行时间:"+(System.currentTimeMillis()-l)+"ms]");
    	// Cleared after the write, so the list no longer holds records that were just written.
    	dirtyPlayerStats.clear();
    }
    
    
    /**
     * Inner, non-static class, so it uses the outer manager's playerStatDAO together with the
     * shared static list.
     */
    public class PlayerStatConcreter implements Runnable {

		public void run() {
			// The interrupt flag is tested once per pass, so a pass already under way finishes
			// first.
			while(!Thread.currentThread().isInterrupted()){
				// A new list each pass, so the failure handler below puts back only this pass's
				// records.
				List<PlayerStat> dstats = new LinkedList<PlayerStat>();
				try{
					long l = System.currentTimeMillis();
					
					// While this thread runs only this loop removes from the list, so a positive
					// size means remove(0) has an element to take.
					while(dirtyPlayerStats.size()>0){
						PlayerStat d0 = dirtyPlayerStats.remove(0);
						dstats.add(d0);
						// Breaks when the size passes 100, so a batch holds up to 101 records; 250
						// pending records are written as 101, 101 and 48.
						if(dstats.size()>100){
							break;
						}
					}		
					if(dstats.size()>0){
						playerStatDAO.batchUpdate(dstats);
						logger.debug("[批量保存] [更新:"+dstats.size()+"] [执行时间:"+(System.currentTimeMillis()-l)+"ms]");				
					}else{
						// The 2 s wait happens only when the list was empty; a backlog is written
						// without pauses.
						Thread.sleep(2000);	
					}	
					
				}catch(InterruptedException e){
					// destroy stops the thread and writes what is left
					break;
				}catch(Throwable e){
					// A failure is logged and the updates taken into dstats go back to the head of
					// the list, to be written after the idle wait.
					dirtyPlayerStats.addAll(0, dstats);
					e.printStackTrace();
					logger.error("保存线程异常", e);
					try{
						// If destroy interrupts this wait, the thread stops, and destroy's flush
						// writes the records just put back.
						Thread.sleep(2000);
					}catch(InterruptedException ie){
						break;
					}
				}
			}	
			
		}
    	
    	
    }
    
}
