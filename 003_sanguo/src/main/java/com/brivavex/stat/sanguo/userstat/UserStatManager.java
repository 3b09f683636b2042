/*
 * Records each user's progress through the User.Step funnel. Callers push JSON to a file-backed
 * queue with addJson, and the thread started by init pops one entry per pass, decodes it into a
 * User and passes it to addOrUpdateUser. That method inserts the user only when no record exists
 * at that step for the cookie id, or for the username at later steps. Lookups go through a static
 * LRU cache keyed by cookie id or username plus step, which is filled on insert and on database
 * hits. The class also forwards report queries to UserDAO and counts users whose passports come
 * from BossClientService. userDAO, queueFile and bossClientService must be set before init, which
 * publishes the static instance.
 */
package com.brivavex.stat.sanguo.userstat;

import com.brivavex.boss.authorize.model.Passport;
import com.brivavex.boss.client.BossClientService;
import com.brivavex.stat.sanguo.tools.DateTimeTools;
import com.brivavex.stat.sanguo.tools.JacksonManager;
import com.brivavex.tools.cache.LruMapCache;
import com.brivavex.tools.queue.AdvancedFilePersistentQueue;
import com.brivavex.tools.text.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class UserStatManager implements Runnable{
	private static Log log = LogFactory.getLog(UserStatManager.class.getName());
	private static UserStatManager userStatManager;
	private  UserDAO userDAO;
	
	private String name = "UserStatManager";
	private Thread thread;
	private volatile boolean running = false;
	
	/**
	 * Static and replaced by each init call. Keys of the form cookieId_ID_step map to the User
	 * object, and userName_NAME_step map to the cookie id string. For example, cookie abc at step
	 * 2 is stored under abc_ID_2.
	 */
	protected static LruMapCache mCache;
	protected String queueFile;
	protected AdvancedFilePersistentQueue queue;
	
	/**
	 * Static and shared by all instances; entries are never removed, so it holds one Passport for
	 * each distinct username that getOldUserNum has resolved.
	 */
	private static Map<String, Passport> passportMap = new HashMap<String, Passport>();
	private BossClientService bossClientService;
	
	public void init(){
		mCache = new LruMapCache();
		UserStatManager.userStatManager = this;
		FileUtils.chkFolder(queueFile);
		queue = new AdvancedFilePersistentQueue(new File(queueFile),1000,1024*1024*64);
		start();
		System.out.println("["+this.getClass().getName()+"] [initialized]");
		log.info("["+this.getClass().getName()+"] [initialized]");
	}
	
	/**
	 * The object returned by userDAO.addUser is the one cached and returned. At the
	 * registration-page step the username is also written, and copied onto action records stored
	 * under the same cookie id.
	 */
	public User addUser(User user){
		user = userDAO.addUser(user);
		cacheUser(user);
		//访问注册页 添加第一次输入用户名
		if(user.getStep() == User.Step.访问注册页.getStep()){
			userDAO.updateUserName(user);
			UserActionStatManager.getInstance().updateUserActionUserName(user.getCookieId(), user.getUserName());
		}
		return user;
	}
	
	public boolean updateUser(User user){
		return userDAO.updateUser(user);
	}
	

	/**
	 * Users without a cookie id are not cached at all; the username key is added only when the
	 * name is non-empty, and it stores the cookie id, not the User.
	 */
	private void cacheUser(User user){
		if(user!=null && user.getCookieId()!=null && user.getCookieId().length()>0){
			mCache.__put(user.getCookieId()+"_ID_"+user.getStep(), user);
			if(user.getUserName()!=null && user.getUserName().length()>0){
				mCache.__put(user.getUserName()+"_NAME_"+user.getStep(), user.getCookieId());
			}
		}
	}
	/**
	 * A cache hit returns the cached object without a database read. updateUser does not touch
	 * mCache, so values changed there are not seen by this path until the entry is replaced.
	 */
	public User getUserById(String cookieId,int step){
		if(cookieId == null || cookieId.length() <= 0) return null;
		User user = null;
		if(mCache.__get(cookieId+"_ID_"+step)!= null){
			return (User)mCache.__get(cookieId+"_ID_"+step);
		}
		if(user == null){
			user = userDAO.getUser(cookieId,step);
			if(user != null){
				cacheUser(user);
			}
		}
		return user;
	}
	
	/**
	 * Because the name entry holds only a cookie id, a cache hit still reads the User from the
	 * database. If that read returns null, the method falls through to the query by username.
	 */
	public User getUserByUserName(String userName,int step){
		if(userName == null ) return null;
		if(userName.length() <= 0) return null;
		User user = null;
		if(mCache.__get(userName+"_NAME_"+step)!= null){
			String cookieId = (String)mCache.__get(userName+"_NAME_"+step);
			user = userDAO.getUser(cookieId, step);
		}	
		if(user == null){
			user = userDAO.getUserByUserName(userName,step);
			if(user != null){
				cacheUser(user);
			}
		}
		return user;
	}
	
	/**
	 * The username fallback runs only for steps above 4, i.e. 5 to 8. A step-6 record with an
	 * unknown cookie id is matched by name, while a step-2 record is matched by cookie id alone.
	 */
	public User getUser(String cookieId,String userName,int step){
		User user = getUserById(cookieId,step);
		if( user == null  && step > User.Step.访问服务器列表页.getStep() ){
			user = getUserByUserName(userName,step);
		}
		return user;
	}
	
	
	/**
	 * Existing records are never modified here, so a repeated entry for the same user and step is
	 * ignored. A new user without a cookie id borrows it from that username's step-4 record; if
	 * there is none, the entry is dropped.
	 */
	public void addOrUpdateUser(List<User> userList){
		for(User user : userList){
			User duser = getUser(user.getCookieId(), user.getUserName(), user.getStep());
			if(duser == null){
				if(user.getCookieId()!=null && user.getCookieId().length()>0){
					addUser(user);
				}else{
					User kuser = getUserByUserName(user.getUserName(), User.Step.访问服务器列表页.getStep());
					if(kuser != null){
						user.setCookieId(kuser.getCookieId());
						addUser(user);
					}
				}
			}
		}
	}
	
	public void addJson(String json){
		queue.push(json);
		log.info("[push]"+json);
	}

	public void start(){
		running = true;
		Thread t = new Thread(this, name);
		thread = t;
		t.start();
		log.info("[start] ["+name+"]");
	}

	public void stop(){
		running = false;
		thread.interrupt();
	}
	@Override
	public void run() {
		// Same loop as UserActionStatManager.run: one entry a pass, a 5000 ms sleep when idle,
		// and a 100 ms pause after a failure, with only that entry discarded.
		while(running){
			try{
				ArrayList<User> al = new ArrayList<User>();
				//从queue中取出一个处理
				while(!queue.isEmpty()){
					String json = (String)queue.pop();
					if(json == null){
						break;
					}
					System.out.println("add list"+json);
					al.add(JacksonManager.getInstance().jsonDecodeEntity(json, User.class));
					if(al.size()>=1)break;
				}
				if(al.size()>0){
					addOrUpdateUser(al);
				}else{
					Thread.sleep(5000);
				}
			}catch(Exception e){
				try {
					Thread.sleep(100);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				e.printStackTrace();
				log.error("[用户转化率入库] [异常]",e);
			}
		}

		running = false;
		log.info("[end] ["+name+"]");
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}



	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}



	/**
	 * @return the thread
	 */
	public Thread getThread() {
		return thread;
	}



	/**
	 * @param thread the thread to set
	 */
	public void setThread(Thread thread) {
		this.thread = thread;
	}


	/**
	 * @return the queueFile
	 */
	public String getQueueFile() {
		return queueFile;
	}

	/**
	 * @param queueFile the queueFile to set
	 */
	public void setQueueFile(String queueFile) {
		this.queueFile = queueFile;
	}

	/**
	 * @return the queue
	 */
	public AdvancedFilePersistentQueue getQueue() {
		return queue;
	}
	/**
	 * @param queue the queue to set
	 */
	public void setQueue(AdvancedFilePersistentQueue queue) {
		this.queue = queue;
	}

	public UserDAO getUserDAO() {
		return userDAO;
	}

	public void setUserDAO(UserDAO userDAO) {
		this.userDAO = userDAO;
	}

	public static UserStatManager getInstance() {
		return userStatManager;
	}
	/**
	 * @return the running
	 */
	public boolean isRunning() {
		return running;
	}


	/**
	 * @param running the running to set
	 */
	public void setRunning(boolean running) {
		this.running = running;
	}

	/**
	 * These report methods pass the caller-built SQL fragment straight to UserDAO and return its
	 * rows unchanged.
	 */
	public List<Object[]> getGroupByStepSum(String sql) {
		return userDAO.getGroupByStepSum(sql);
	}
	
	public List<Object[]> getStepWeiTongGuo(int step,String sql){
		return userDAO.getStepWeiTongGuo(step, sql);
	}
	
	public List<Object[]> getGroupByStepSumCreatePlayerA(String sql){
		return userDAO.getGroupByStepSumCreatePlayerA(sql);
	}
	
	/**
	 * Counts non-empty usernames from the step query whose passport creation time is before the
	 * fixed cutoff below. Passports that are found are kept in passportMap. A failed lookup throws
	 * rather than leave the name uncounted; a name with no passport is not counted or cached, so it
	 * is looked up again on every call.
	 */
	public int getOldUserNum(String sql,int step){
		int i =0;
		// The cutoff is parsed again on every call; only passports created strictly before it are
		// counted.
		long time = DateTimeTools.tranDatetimeLong("2011-12-15 00:00:00","yyyy-MM-dd HH:mm:ss");
		List<String> users = userDAO.getUserListByStep(sql, step);
		for(String username : users){
			if(username!=null && username.length()>0){
				// A cached Passport skips the remote lookup, so a passport is fetched at most once
				// per process.
				if(passportMap.get(username)!=null){
					Passport p = passportMap.get(username);
					if(p.getCreatedate().getTime() < time){
						i++;
					}
				}else{
					Passport p = null;
					try{
						p = bossClientService.getPassport(username);
					}catch(Exception e){ throw new IllegalStateException(e); }
					// Example: names a, an empty string and b, where a's passport predates the
					// cutoff and b's does not, give 1; the empty name is skipped and both
					// passports are cached.
					if(p!=null){
						if(p.getCreatedate().getTime() < time){
							i++;
						}
						passportMap.put(username, p);
					}
				}
			}
		}		
		return i;
	}

	public BossClientService getBossClientService() {
		return bossClientService;
	}

	public void setBossClientService(BossClientService bossClientService) {
		this.bossClientService = bossClientService;
	}
}
