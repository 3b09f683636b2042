/*
 * Buffers user-step records as JSON strings in a file-backed persistent queue and stores them
 * through the DAO on a background thread; it also builds SQL text over TNEW_USER that counts
 * per-step users who first appear in each day. init must run after queueFile and userDAO are set:
 * it publishes the static instance, creates the queue, then starts the worker thread. addJson
 * feeds the queue from any caller, and run drains it one entry per pass into addUser. The query
 * methods cut a millisecond range into one-day windows and return one row per day.
 */
package com.brivavex.stat.sanguo.newuserstat;

import com.brivavex.stat.sanguo.tools.DateTimeTools;
import com.brivavex.stat.sanguo.tools.JacksonManager;
import com.brivavex.tools.queue.AdvancedFilePersistentQueue;
import com.brivavex.tools.text.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 管理类
 * 
 * 
 */
public class UserStepStatManager implements Runnable{

	public static Log log = LogFactory.getLog(UserStepStatManager.class.getName());

	/**
	 * Set by init and returned by getInstance, so it is null until init has run.
	 */
	private static UserStepStatManager userStepStatManager;

	private UserStepDAO userDAO;

	private String name = "UserStatManager";
	
	private Thread thread;
	
	/**
	 * Volatile so that a stop() call from another thread is seen by the loop in run.
	 */
	private volatile boolean running = false;
	
	protected String queueFile;	
	protected AdvancedFilePersistentQueue queue;

	/**
	 * 初始化
	 */
	public void init(){
		userStepStatManager = this;
		
		// The folder for the queue file is checked before the queue is opened over that path.
		FileUtils.chkFolder(queueFile);
		queue = new AdvancedFilePersistentQueue(new File(queueFile),1000,64*1024*1024L);
		// Started only after queue is assigned, because run reads queue as soon as the thread
		// begins.
		this.start();
		
		System.out.println("[" + this.getClass().getName() + "] [initialized]" );
		log.info("[" + this.getClass().getName() + "] [initialized]");
	}
	
	/**
	 * 根据类型获得用户数量
	 * @param sql
	 */
	@SuppressWarnings("unused")
	public int getUserStepNum(String sql){
		// The caller's SQL text goes to the DAO as is.
		int num = userDAO.getUserStepNum(sql);
		return num;
	}
	
	@SuppressWarnings("unused")
	public List<Object[]> getAllUserStepNum(long sdateTime,long edateTime,String sql){

		// A day is 86,400,000 ms; with a range of two whole days from sdateTime 0, the windows are
		// 0..86,399,999 and 86,400,000..172,799,999, giving two rows of {"yyyy-MM-dd", step map},
		// and a range that is not whole days gets a last window running past edateTime.
		long times = 24*60*60*1000L;
		long edate = sdateTime+times-1;
		List<Object[]> list = new ArrayList<Object[]>();
		while(sdateTime < edateTime){
			edate = sdateTime + times - 1;
			String sdateStr = DateTimeTools.tranLongDatetime(sdateTime, "yyyy-MM-dd");
			
			list.add(new Object[]{sdateStr,getAllUserStepNumByDate(sdateTime, edate, sql)});
			sdateTime += times;
		}
	
		return list;
	}
	
	/**
	 * 根据类型获得指定日期用户数量
	 */
	@SuppressWarnings("unused")
	public Map<Integer,Integer> getAllUserStepNumByDate(long sdateTime, long edateTime, String sql){
		
			// The inner query takes distinct (id, step) pairs created strictly inside the window,
			// narrowed by the caller's sql fragment, which is appended right after the time
			// conditions; the outer filter drops any id with a row before sdateTime, so only ids
			// new in this window are counted per step.
			StringBuffer sbuffer = new StringBuffer();
			sbuffer.append("select step,count(1) as num from(select id,step from ")
					.append("(select id,step from TNEW_USER where CREATE_DATE_TIME > ")
					.append(sdateTime).append(" and ").append("CREATE_DATE_TIME < ").append(edateTime).append(" ").append(sql).append("  group by id,step) T ")
					.append("where id not in(select id from TNEW_USER where CREATE_DATE_TIME<")
					.append(sdateTime).append(" )) TT group by step");

			log.debug("getAllUserStepNumByDate sql:"+sbuffer.toString());
			Map<Integer,Integer> map =  userDAO.getUserStepNum1(sbuffer.toString());
			// Adds two extra keys, 101 and 102, to the DAO's step map, holding new-id counts for
			// the 注册成功 step with H_PAGE 2 and the 登录成功 step with H_PAGE 1.
			map.put(101, getUserStepNumByHpage(sdateTime,edateTime,sql,UserStep.Step.注册成功.getStep(),2));
			map.put(102, getUserStepNumByHpage(sdateTime,edateTime,sql,UserStep.Step.登录成功.getStep(),1));
		return map;
		
	}
	
	/**
	 * 根据渠道和类型获得指定日期用户数量
	 */
	public int getUserStepNumByHpage(long sdateTime, long edateTime, String sql, int step,int hpage){

		// Counts distinct IDs at the given step and H_PAGE inside the window, leaving out IDs that
		// had the same step and H_PAGE before sdateTime; the sql fragment goes after the H_PAGE
		// condition.
		StringBuffer sbuffer = new StringBuffer();
		sbuffer.append("select count(distinct ID) as num from TNEW_USER where STEP =")
				.append(step).append(" and CREATE_DATE_TIME > ").append(sdateTime).append(" and ")
				.append("CREATE_DATE_TIME < ").append(edateTime).append(" and H_PAGE=").append(hpage).append(" ").append(sql).append(" ")
				.append("and ID not in (select distinct  ID from TNEW_USER where STEP=")
				.append(step).append(" and H_PAGE=").append(hpage).append(" ")
				.append(" and CREATE_DATE_TIME < ").append(sdateTime).append(")");

		log.debug("getUserStepNumByHpage sql:"+sbuffer.toString());
		return getUserStepNum(sbuffer.toString());
	}
	
	/**
	 * 根据类型获得所有用户数量
	 * @param type
	 */
	@SuppressWarnings("unused")
	public List<Object[]> getUserStepNumByType(long sdateTime,long edateTime,String sql,int type){
		
		// Same day-by-day split as getAllUserStepNum, but each day's map comes from
		// getUserStepNumByDate with the given type.
		long times = 24*60*60*1000L;
		long edate = sdateTime+times-1;
		List<Object[]> list = new ArrayList<Object[]>();
		while(sdateTime < edateTime){
			edate = sdateTime + times - 1;
			String sdateStr = DateTimeTools.tranLongDatetime(sdateTime, "yyyy-MM-dd");
			
			list.add(new Object[]{sdateStr,getUserStepNumByDate(sdateTime, edate, sql, type)});
			sdateTime += times;
		}
	
		return list;
	}
	
	
	/**
	 * 根据渠道和类型获得指定日期用户数量
	 * @param type
	 */
	public Map<Integer,Integer> getUserStepNumByDate(long sdateTime, long edateTime, String sql,int type){
		
			// Like getAllUserStepNumByDate, but both the window rows and the earlier-history
			// exclusion are limited to step > 13 and the given type, and no 101 or 102 entries are
			// added.
			StringBuffer sbuffer = new StringBuffer();
			sbuffer.append("select step,count(1) as num from(select id,step from ")
					.append("(select id,step from TNEW_USER where CREATE_DATE_TIME > ")
					.append(sdateTime).append(" and ").append("CREATE_DATE_TIME < ").append(edateTime).append(" and step > 13 and type=")
					.append(type).append(" ").append(sql)
					.append("  group by id,step) T ")
					.append("where id not in(select id from TNEW_USER where CREATE_DATE_TIME<")
					.append(sdateTime).append(" and step > 13 and type=")
					.append(type).append(" )) TT group by step");

			log.debug("getUserStepNumByDate sql:"+sbuffer.toString());
			return userDAO.getUserStepNum1(sbuffer.toString());
		
	}
	
	/**
	 * Returns the object handed back by the DAO, not the argument.
	 */
	public UserStep addUser(UserStep user){
		user = userDAO.addUser(user);
		return user;

	}


	public UserStep getUserById(String uuid,int step) {
		// A null or empty uuid returns null without a DAO call; otherwise the DAO is always
		// queried, since the local starts as null.
		if ((uuid == null) || (uuid.length() <= 0)) {
			return null;
		}
		UserStep user = null;
		if (user == null) {
			user = userDAO.getUser(uuid,step);
		}
		return user;
	}

	public UserStep getUserByUserName(String userName,int step) {
		// Null or empty names return null without reaching the DAO.
		if (userName == null) {
			return null;
		}
		if (userName.length() <= 0) {
			return null;
		}
		UserStep user = null;

		if (user == null) {
			user = userDAO.getUserByUserName(userName,step);
		}

		return user;
	}
	
	public void addJson(String json)
	{
		// Needs init to have created the queue; the worker thread consumes the entry later, not
		// within this call.
		queue.push(json);
	}
	

	public void start() {
		// The flag is set before the thread starts so that run enters its loop.
		running = true;
		
		Thread t = new Thread(this,name);
		thread = t;
		t.start();
		
		log.info("[start] [" + name + "]");
	}

	public void stop() {
		running = false;
		
		// Needs start to have set thread; the interrupt wakes a sleeping worker, its
		// InterruptedException is caught in run, and the loop then sees running is false and ends.
		thread.interrupt();

	}

	public void addUser(List<UserStep> userList) {

		// Stores records one at a time in list order through the single-record addUser.
		for (UserStep user : userList) {
			addUser(user);
		}
	}

	@Override
	public void run()
	{
			while(running)
			{
				try{
					ArrayList<UserStep> al = new ArrayList<UserStep>();
					while(!queue.isEmpty())
					{
						// A null pop ends this drain pass.
						String json = (String)queue.pop();
						if(json == null)
						{
							break;
						}
						al.add(JacksonManager.getInstance().jsonDecodeEntity(json, UserStep.class));
						// Stops after one decoded entry, so each pass stores at most one record
						// and then loops again without sleeping.
						if(al.size()>=1)
						{
							break;
						}						
					}
					if(al.size()>0)
					{
						this.addUser(al);
					}
					else
					{
						// Waits 5 s only when the queue gave nothing this pass.
						Thread.sleep(5000);
					}
				}catch(Exception e)
				{
					// Any failure, including a decode or DAO error, makes the loop pause 100 ms,
					// log, and carry on; the entry that failed has already been popped.
					try
					{
						Thread.sleep(100);
					}
					catch (InterruptedException e1)
					{
						e1.printStackTrace();
					}
					e.printStackTrace();
					log.error("[用户转化率入库] [异常]", e);
				}
			}
			// The flag is cleared when the loop ends.
			running=false;
			log.info("[end] [" + name + "]");
	
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Thread getThread() {
		return thread;
	}

	public void setThread(Thread thread) {
		this.thread = thread;
	}


	public String getQueueFile() {
		return queueFile;
	}


	public void setQueueFile(String queueFile) {
		this.queueFile = queueFile;
	}


	public AdvancedFilePersistentQueue getQueue() {
		return queue;
	}


	public void setQueue(AdvancedFilePersistentQueue queue) {
		this.queue = queue;
	}

	public UserStepDAO getUserDAO() {
		return userDAO;
	}

	public void setUserDAO(UserStepDAO userDAO) {
		this.userDAO = userDAO;
	}

	public static UserStepStatManager getInstance() {
		return userStepStatManager;
	}

	public boolean isRunning() {
		return running;
	}

	public void setRunning(boolean running) {
		this.running = running;
	}

	/**
	 * These last three methods pass the SQL fragment straight to the DAO and return its rows.
	 */
	public List<Object[]> getGroupByStepSum(String sql) {
		return userDAO.getGroupByStepSum(sql);
	}

	public List<Object[]> getStepWeiTongGuo(int step,String sql) {
		
		return userDAO.getStepWeiTongGuo(step,sql);
	}

	public List<Object[]> getGroupByStepSumCreatePlayerA(String sql) {
		return userDAO.getGroupByStepSumCreatePlayerA(sql);
	}
}
