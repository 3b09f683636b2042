/*
 * Keeps account statistics: reads go through a cache backed by the DAO, while updates enter the
 * cache at once and also a shared pending list that a background thread drains in batches.
 * initialize must run first, because it builds the cache and starts the writer; destroy stops the
 * writer and then writes whatever is still pending on the caller's thread. Each cached stat is
 * stored under both its id and its username, and create, load, update and delete keep both entries
 * in step.
 */
package com.brivavex.stat.service;

import com.brivavex.stat.dao.UserStatDAO;
import com.brivavex.stat.model.UserStat;
import com.brivavex.tools.cache.LruMapCache;

import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * UserStat Manager. Each UserStat is cached under its id and its username; updates are queued and
 * written in batches by a writer thread, as in PlayerStatManager.
 */
public class UserStatManager
{
    protected static UserStatManager m_self = null;

    protected static final Log logger = LogFactory.getLog(UserStatManager.class);

    /**
     * Static and rebuilt by every initialize call, so a second initialize discards all cached
     * entries.
     */
    protected static LruMapCache mCache;

    protected UserStatDAO userStatDAO;

    /**
     * Synchronized because updateUserStat adds from callers' threads, the writer removes from it
     * and destroy reads it; the same object can sit here several times and is then written once
     * per entry.
     */
    protected static List<UserStat> dirtyUserStats = Collections.synchronizedList(new LinkedList<UserStat>());

    protected Thread concreter;

    public static UserStatManager getInstance()
    {
        return m_self;
    }

    public void initialize() throws Exception
    {
    	mCache = new LruMapCache();
        m_self = this;
        concreter = new Thread(new UserStatConcreter(),"UserStatConcreter");
        concreter.start();
        System.out.println("["+UserStatManager.class.getName()+"] [initialized]");
        logger.info("["+UserStatManager.class.getName()+"] [initialized]");
    }

    public UserStat createUserStat(UserStat userStat)
    {
        userStatDAO.save(userStat);
    	mCache.put(userStat.getId(),userStat);
        mCache.put(userStat.getUsername(),userStat);
    	logger.info("[创建UserStat] ["+userStat.getUsername()+"] ["+userStat.getChannel()+"] ["+userStat.getChannelitem()+"]");
        return userStat;
    }

    public UserStat getUserStat(long id)
    {
    	// A hit skips the DAO; a miss loads the row and caches it under both keys, so a later
    	// lookup by username also hits.
    	if(mCache.get(id) != null){
    		return (UserStat)mCache.get(id);
    	}
    	UserStat userStat = userStatDAO.findById(id);
        if(userStat != null){
        	mCache.put(userStat.getId(),userStat);
            mCache.put(userStat.getUsername(),userStat);
        }
        return userStat;
    }

    public UserStat getUserStat(String username)
    {
    	UserStat us = (UserStat)mCache.get(username);
    	if(us != null) return us;
    	// Only the first row of the DAO list is used when more than one row matches the username.
    	List list = userStatDAO.findByUsername(username);
    	if(list != null && list.size()>0){
    		us = (UserStat)list.get(0);
    		mCache.put(us.getId(),us);
            mCache.put(us.getUsername(),us);
    		return us;
    	}
        return null;
    }

    public int getCount()
    {
    	return userStatDAO.getRowNum();
    }

    public int getNologinCount(Date statdate,int days)
    {
    	return userStatDAO.getNologinRowNum(statdate,days);
    }

    public int getNewUserNum(Date starttime,Date endtime)
    {
    	return userStatDAO.getNewUserRowNum(starttime,endtime);
    }

    public int getNologinNewUserNum(Date regstart,Date regend,Date lastlogintime)
    {
    	return userStatDAO.getNologinNewUserRowNum(regstart,regend,lastlogintime);
    }

    public int getActiveOldUserNum(Date loginstart,Date loginend,Date befregtime)
    {
    	return userStatDAO.getActiveOldUserNum(loginstart,loginend,befregtime);
    }

    public int getNologinActiveOldUserNum(Date befregtime,Date loginstart,Date loginend)
    {
    	return userStatDAO.getNologinActiveOldUserNum(befregtime,loginstart,loginend);
    }

    public List getNewUsers(Date regstart,Date regend)
    {
    	return userStatDAO.getNewUsers(regstart,regend);
    }

    public List getNologinNewUsers(Date regstart,Date regend,Date logintime)
    {
    	return userStatDAO.getNologinNewUsers(regstart,regend,logintime);
    }

    public List getUserStats()
    {
        return userStatDAO.findAll();
    }

    public List getUserStats(int start,int length)
    {
        return userStatDAO.findPageRows(start,length);
    }

    /**
     * Queued for the writer thread; the cache is updated now.
     */
    public void updateUserStat(UserStat d)
    {
        // Readers see the new values at once, while the database keeps the old ones until the
        // writer reaches this entry.
        dirtyUserStats.add(d);
	    mCache.put(d.getId(),d);
        mCache.put(d.getUsername(),d);
    }

    public void deleteUserStat(long id)
    {
    	UserStat d = getUserStat(id);
    	if(d != null){
    		userStatDAO.delete(d);
    		mCache.remove(d.getId());
    		mCache.remove(d.getUsername());
    	}
    }

    public UserStatDAO getUserStatDAO()
    {
        return userStatDAO;
    }

    public void setUserStatDAO(UserStatDAO userStatDAO)
    {
        this.userStatDAO = userStatDAO;
    }

    /**
     * Stops the writer thread and waits for its last batch, then writes what is left.
     */
    public void destroy(){
    	// Interrupting ends the writer either in its sleep or at its next loop check; join waits
    	// for a batch in progress, so the final write below does not overlap it.
    	concreter.interrupt();
    	try{
    		concreter.join();
    	}catch(InterruptedException e){
    	}
    	long l = System.currentTimeMillis();
    	userStatDAO.batchUpdate(dirtyUserStats);
    	logger.debug("[Destroy] [保存所有userstat] [更新:"+dirtyUserStats.size()+"] [执行时间:"+(System.currentTimeMillis()-l)+"ms]");
    	dirtyUserStats.clear();
    }

    public class UserStatConcreter implements Runnable {

		public void run() {
			while(!Thread.currentThread().isInterrupted()){
				List<UserStat> dstats = new LinkedList<UserStat>();
				try{
					long l = System.currentTimeMillis();
					// Takes entries from the head until the list is empty or the batch holds 101,
					// since the size check runs after each add and 101 is the first size above
					// 100; 250 pending entries go out as batches of 101, 101 and 48.
					while(dirtyUserStats.size()>0){
						dstats.add(dirtyUserStats.remove(0));
						if(dstats.size()>100){
							break;
						}
					}
					if(dstats.size()>0){
						userStatDAO.batchUpdate(dstats);
						logger.debug("[批量保存] [更新:"+dstats.size()+"] [执行时间:"+(System.currentTimeMillis()-l)+"ms]");
					}else{
						// Sleeps only when nothing was pending, so a backlog is written batch
						// after batch without pauses.
						Thread.sleep(2000);
					}
				}catch(InterruptedException e){
					// An interrupt while sleeping ends the loop; otherwise the interrupt flag
					// stops it at the next while check.
					break;
				}catch(Throwable e){
					// the updates taken into dstats go back to the head of the list
					dirtyUserStats.addAll(0, dstats);
					e.printStackTrace();
					logger.error("保存线程异常", e);
					try{
						Thread.sleep(2000);
					}catch(InterruptedException ie){
						break;
					}
				}
			}
		}
    }
}
