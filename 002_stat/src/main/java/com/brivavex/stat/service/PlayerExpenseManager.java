/*
 * Records player spending in two ways, either saved at once or queued and written in batches by a
 * background thread, and answers the reporting queries by delegating to PlayerExpenseDAO. Every
 * query overload without a serverid passes -1 in that position; otherwise each forwards its
 * arguments unchanged, currencyType included. initialize() has to run before addNewPlayerExpense
 * because the queue is created there, and getInstance() returns null until then.
 */
package com.brivavex.stat.service;

import com.brivavex.stat.dao.PlayerExpenseDAO;
import com.brivavex.stat.model.PlayerExpense;
import com.brivavex.tools.queue.DefaultQueue;

import java.util.ArrayList;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * PlayerExpense Manager: queued writer of expense rows and the expense figures of the reports.
 * Overloads without a server id cover all servers.
 */
public class PlayerExpenseManager implements Runnable
{
	protected static PlayerExpenseManager m_self = null;

	protected static final Log log = LogFactory.getLog(PlayerExpenseManager.class);

	protected PlayerExpenseDAO playerExpenseDAO;

	/**
	 * Built in initialize(); addNewPlayerExpense pushes here and only the writer thread pops.
	 */
	private DefaultQueue queue;

	public static PlayerExpenseManager getInstance()
	{
		return m_self;
	}

	/**
	 * Creates the queue, then starts the background writer thread, which never exits.
	 */
	public void initialize() throws Exception
	{
		queue = new DefaultQueue(2000000);
		// Set before the writer thread starts, so getInstance() already returns this object while
		// the first batch is being collected.
		m_self = this;
		Thread t = new Thread(this,"PlayerExpenseManager");
		t.start();
		System.out.println("["+PlayerExpenseManager.class.getName()+"] [initialized]");
		log.info("["+PlayerExpenseManager.class.getName()+"] [initialized]");
	}

	/**
	 * Writes queued entries in batches of at most 100 and sleeps 200 ms when the queue is empty.
	 */
	public void run() {
		while(true) {
			long now = System.currentTimeMillis();
			try {
				ArrayList<PlayerExpense> pelist = new ArrayList<PlayerExpense>();
				while(!queue.isEmpty()) {
					// A null pop ends the pass early, just as an empty queue does.
					PlayerExpense pe = (PlayerExpense)queue.pop();
					if(pe == null) {
						break;
					}
					pelist.add(pe);
					// Example: 230 queued entries go out as 100, 100 and 30 over three consecutive
					// passes; the 200 ms sleep happens only on a pass that collected nothing.
					if(pelist.size() >= 100) {
						break;
					}
				}
				if(pelist.size()>0) {
					playerExpenseDAO.batchAdd(pelist);
					log.info("[批量创建] ["+pelist.size()+"] ["+(System.currentTimeMillis()-now)+"ms]");
				} else {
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
	public void addNewPlayerExpense(PlayerExpense pe) {
		// Returns before anything is stored, so a report run right after this call may not count
		// the entry yet.
		queue.push(pe);
	}

	/**
	 * Saves synchronously on the caller's thread, bypassing the queue and its batching.
	 */
	public PlayerExpense createPlayerExpense(PlayerExpense pe)
	{
		playerExpenseDAO.save(pe);
		return pe;
	}

	public long getExpenseAmount(Date starttime,Date endtime,int currencyType)
	{
		return playerExpenseDAO.getExpenseAmount(starttime,endtime,-1,currencyType);
	}

	public long getExpenseAmount(Date starttime,Date endtime,long serverid,int currencyType)
	{
		return playerExpenseDAO.getExpenseAmount(starttime,endtime,serverid,currencyType);
	}

	/**
	 * Recycle figures take the same four arguments as the expense figures but reach a separate DAO
	 * method.
	 */
	public long getRecycleAmount(Date starttime,Date endtime,int currencyType)
	{
		return playerExpenseDAO.getRecycleAmount(starttime,endtime,-1,currencyType);
	}

	public long getRecycleAmount(Date starttime,Date endtime,long serverid,int currencyType)
	{
		return playerExpenseDAO.getRecycleAmount(starttime,endtime,serverid,currencyType);
	}

	public int getExpenseUserNum(Date starttime,Date endtime,int currencyType)
	{
		return playerExpenseDAO.getExpenseUserNum(starttime,endtime,-1,currencyType);
	}

	public int getExpenseUserNum(Date starttime,Date endtime,long serverid,int currencyType)
	{
		return playerExpenseDAO.getExpenseUserNum(starttime,endtime,serverid,currencyType);
	}

	/**
	 * Only this count has no overload without serverid; callers always supply one.
	 */
	public int getExpensePlayerNum(Date starttime,Date endtime,long serverid,int currencyType)
	{
		return playerExpenseDAO.getExpensePlayerNum(starttime,endtime,serverid,currencyType);
	}

	/**
	 * New and old spender counts are separate DAO calls; this class neither adds them up nor
	 * checks that they match getExpenseUserNum.
	 */
	public int getExpenseNewUserNum(Date starttime,Date endtime,int currencyType)
	{
		return playerExpenseDAO.getExpenseNewUserNum(starttime,endtime,-1,currencyType);
	}

	public int getExpenseNewUserNum(Date starttime,Date endtime,long serverid,int currencyType)
	{
		return playerExpenseDAO.getExpenseNewUserNum(starttime,endtime,serverid,currencyType);
	}

	public int getExpenseOldUserNum(Date starttime,Date endtime,int currencyType)
	{
		return playerExpenseDAO.getExpenseOldUserNum(starttime,endtime,-1,currencyType);
	}

	public int getExpenseOldUserNum(Date starttime,Date endtime,long serverid,int currencyType)
	{
		return playerExpenseDAO.getExpenseOldUserNum(starttime,endtime,serverid,currencyType);
	}

	/**
	 * Spenders of [starttime, endtime] with no login since logintime.
	 */
	public int getNologinExpenseOldUserNum(Date logintime,Date starttime,Date endtime,int currencyType)
	{
		// logintime is passed through ahead of the window, followed by -1 for serverid.
		return playerExpenseDAO.getNologinExpenseOldUserNum(logintime,starttime,endtime,-1,currencyType);
	}

	public int getNologinExpenseOldUserNum(Date logintime,Date starttime,Date endtime,long serverid,int currencyType)
	{
		return playerExpenseDAO.getNologinExpenseOldUserNum(logintime,starttime,endtime,serverid,currencyType);
	}

	/**
	 * Spenders of [starttime, endtime] who spent nothing after since.
	 */
	public int getNoExpenseOldUserNum(Date since,Date starttime,Date endtime,int currencyType)
	{
		// since is forwarded before the window exactly as given; nothing checks that it comes
		// after endtime.
		return playerExpenseDAO.getNoExpenseOldUserNum(since,starttime,endtime,-1,currencyType);
	}

	public int getNoExpenseOldUserNum(Date since,Date starttime,Date endtime,long serverid,int currencyType)
	{
		return playerExpenseDAO.getNoExpenseOldUserNum(since,starttime,endtime,serverid,currencyType);
	}

	public float getExpenseUserAvgLevel(Date starttime,Date endtime,int currencyType)
	{
		// Returns the DAO's float as is; no rounding or zero-division handling happens here.
		return playerExpenseDAO.getExpenseUserAvgLevel(starttime,endtime,-1,currencyType);
	}

	public float getExpenseUserAvgLevel(Date starttime,Date endtime,long serverid,int currencyType)
	{
		return playerExpenseDAO.getExpenseUserAvgLevel(starttime,endtime,serverid,currencyType);
	}

	public float getFirstExpenseUserAvgLevel(Date starttime,Date endtime,int currencyType)
	{
		return playerExpenseDAO.getFirstExpenseUserAvgLevel(starttime,endtime,-1,currencyType);
	}

	public float getFirstExpenseUserAvgLevel(Date starttime,Date endtime,long serverid,int currencyType)
	{
		return playerExpenseDAO.getFirstExpenseUserAvgLevel(starttime,endtime,serverid,currencyType);
	}

	public PlayerExpenseDAO getPlayerExpenseDAO()
	{
		return playerExpenseDAO;
	}

	public void setPlayerExpenseDAO(PlayerExpenseDAO playerExpenseDAO)
	{
		this.playerExpenseDAO = playerExpenseDAO;
	}
}
