/*
 * Persists user action records in the background. Callers push JSON strings onto a file-backed
 * queue through addJson, and the thread started by init pops entries one at a time, decodes each
 * into a UserAction and merges it through UserActionDAO. Merging finds an existing record by
 * cookie id, or by username for action codes above 角色名冲突, and bumps its count. Otherwise it
 * inserts the record, borrowing a cookie id from the UserStatManager record at step 访问服务器列表页 when
 * the action has none. queueFile and userActionDAO must be set before init, which also publishes
 * the static instance.
 */
package com.brivavex.stat.sanguo.userstat;

import com.brivavex.stat.sanguo.tools.JacksonManager;
import com.brivavex.tools.queue.AdvancedFilePersistentQueue;
import com.brivavex.tools.text.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class UserActionStatManager implements Runnable{
	/*
	 * 记录A/B计划中的一些动作
	 */
	private static Log log = LogFactory.getLog(UserActionStatManager.class.getName());
	/**
	 * Set by init; until then getInstance returns null, so UserStatManager.addUser at the
	 * registration step needs this manager initialised first.
	 */
	private static UserActionStatManager userActionStatManager;
	private UserActionDAO userActionDAO;
	
	private String name = "UserActionStatManager";
	private Thread thread;
	/**
	 * Volatile so that a stop call from another thread is seen by the worker loop on its next
	 * check.
	 */
	private volatile boolean running = false;
	protected String queueFile;
	protected AdvancedFilePersistentQueue queue;
	
	public static UserActionStatManager getInstance(){
		return userActionStatManager;
	}
	
	public void init(){
		UserActionStatManager.userActionStatManager = this;
		// queueFile must already be set, because both the folder check and the queue constructor
		// use it.
		FileUtils.chkFolder(queueFile);
		queue = new AdvancedFilePersistentQueue(new File(queueFile),1000,1024*1024*64);
		// Started only after queue is assigned, because run reads queue straight away.
		start();
		System.out.println("["+this.getClass().getName()+"] [initialized]");
		log.info("["+this.getClass().getName()+"] [initialized]");
	}
	
	/**
	 * Each action is handled independently. If one exists, the incoming object gets the stored
	 * amount plus one (stored 3 becomes 4) and is written back over the stored record. A new
	 * action with no cookie id and no matching step-4 user is dropped without a log entry.
	 */
	public void addOrUpdateUserAction(List<UserAction> userActionList){
		for(UserAction userAction : userActionList){
			UserAction dUserAction = getUserAction(userAction.getCookieId(), userAction.getUsername(), userAction.getAction());
			if(dUserAction != null){
				userAction.setActionAmount(dUserAction.getActionAmount() + 1);
				userActionDAO.updateUserAction(userAction);
			}else{
				if(userAction.getCookieId() != null && userAction.getCookieId().length()>0){
					userActionDAO.addUserAction(userAction);
				}else{
					User kuser = UserStatManager.getInstance().getUserByUserName(userAction.getUsername(), User.Step.访问服务器列表页.getStep());
					if(kuser != null){
						userAction.setCookieId(kuser.getCookieId());
						userActionDAO.addUserAction(userAction);
					}
				}
			}
		}
	}
	
	/**
	 * The cookie id lookup runs first. The username fallback applies only when that found nothing
	 * and action is above 角色名冲突's code, so at or below that code an action without a cookie id
	 * always yields null and is treated as new.
	 */
	public UserAction getUserAction(String uid,String uname,int action){
		UserAction userAction = null ;
		if(uid != null && uid.length()>0){
			userAction = userActionDAO.getUserActionByCookieId(uid, action);
		}
		if(action > UserAction.Action.角色名冲突.getAction()){//注册前如果角色名冲突要累加需针对uid
			if(userAction==null && uname != null && uname.length()>0){
				userAction = userActionDAO.getUserActionByUserName(uname, action);
			}
		}
		return userAction;
	}
	 
	public void updateUserActionUserName(String uid,String uname){
		userActionDAO.updateUserActionUserName(uid, uname);
	}
	
	/**
	 * Only enqueues and logs; the database work happens later on the worker thread.
	 */
	public void addJson(String json){
		queue.push(json);
		log.info("[UserAdvancedFilePersistentQueue add]"+json);
	}

	public void start(){
		running = true;
		Thread t = new Thread(this, name);
		thread = t;
		t.start();
		log.info("[start] ["+name+"]");
	}

	/**
	 * Must follow start, which assigns thread. The interrupt cuts short the idle five-second sleep
	 * so the loop sees running as false promptly.
	 */
	public void stop(){
		running = false;
		thread.interrupt();
	}
	@Override
	public void run() {
		while(running){
			try{
				ArrayList<UserAction> al = new ArrayList<UserAction>();
				//从queue中取出一个处理
				while(!queue.isEmpty()){
					String json = (String)queue.pop();
					if(json == null){
						break;
					}
					UserAction userAction = JacksonManager.getInstance().jsonDecodeEntity(json, UserAction.class);
					if(userAction!=null){
						al.add(userAction);
					}
					if(al.size()>=1)break;
				}
				if(al.size()>0){
					addOrUpdateUserAction(al);
				}else{
					// An interrupt here from stop raises InterruptedException, which the catch
					// below handles before the while condition ends the loop.
					Thread.sleep(5000);
				}
			}catch(Exception e){
				// On any failure the one entry taken in this pass is discarded, and the loop
				// resumes after 100 ms.
				try {
					Thread.sleep(100);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				e.printStackTrace();
				log.error("[用户转化动作入库] [异常]",e);
			}
		}

		// Also reached when the loop ends some other way, so isRunning reports false once the
		// thread has left.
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


	public static UserActionStatManager getUserActionStatManager() {
		return userActionStatManager;
	}


	public static void setUserActionStatManager(
			UserActionStatManager userActionStatManager) {
		UserActionStatManager.userActionStatManager = userActionStatManager;
	}


	public UserActionDAO getUserActionDAO() {
		return userActionDAO;
	}


	public void setUserActionDAO(UserActionDAO userActionDAO) {
		this.userActionDAO = userActionDAO;
	}
	
	
}
