/*
 * Keeps received stats on the server side, running as a servlet context listener. On startup it
 * reads a properties file for the cache folder, reopens each DiskCache found under it, and starts
 * a thread on this object's run loop. store appends each incoming array to an in-memory list per
 * cache and day, and the thread merges those lists into the DiskCache once a minute. Both share
 * one lock, so appends and flushes do not interleave; contextDestroyed interrupts the thread and
 * waits for its last flush.
 */
package com.brivavex.stat.server;

import com.brivavex.stat.core.Client;
import com.brivavex.stat.core.CoreConfigure;
import com.brivavex.stat.interfaces.StatData;
import com.brivavex.tools.cache.diskcache.DiskCache;
import com.brivavex.tools.cache.diskcache.concrete.DefaultDiskCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

/**
 * 因为tomcat启动会直接调用listener的init--contextInitialized() 方法
 * 只需要在web.xml中配置listener--class为 本类就可以.如下:
 * <listener> 
 * 	<display-name>StartListener</display-name> 
 * 	<listener-class>com.brivavex.stat.server.DataManager</listener-class>
 * </listener>
 * 
 * 配置文件如下: :<br>
 * 		diskcachepath = D:/stat/<br>
 */
public class DataManager implements ServletContextListener,CoreConfigure,Runnable{

	/**
	 * Set by init; getInstance returns null until contextInitialized has run.
	 */
	private static DataManager instance;
	
	/**
	 * DiskCache key under which create stores the Client; statItemKey holds a map from item name
	 * to display name.
	 */
	public static final String clientKey = "client";
	public static final String statItemKey = "statItem";
	/**
	 * Shared timestamp formatter, used for log prefixes here and in StatIncepter.
	 */
	public static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	
	//磁盘缓存 <clientKey_itemKey,DiskCache>
	private HashMap<String, DiskCache> caches = new HashMap<String, DiskCache>();
	
	//保存数据的缓存 <clientKey_item, Client>  保存中文简介
	private HashMap<String, Client> clients = new HashMap<String, Client>();
	
	//间隔一分钟，所有的都要
	private static Long frequency = 1 * 60 * 1000l;
	
	/**
	 * a_b 为key，a_b_yyyy-MM-dd 为内存key 
	 * 放在内存中，因为会不断的往里面放，所有肯定需要同步操作
	 * 里面存放这statDatas的 List
	 */
	private Map<String,Map<String,List<StatData[]>>> memoryCachedMap=new ConcurrentHashMap<String,Map<String,List<StatData[]>>>();
	
	private String propertiesFile;
	
	//保存线程, contextDestroyed 时停止
	private Thread thread;
	
	//文件夹
	private String diskCachePath;
	
	public String getDiskCachePath() {
		return diskCachePath;
	}

	public void setDiskCachePath(String diskCachePath) {
		this.diskCachePath = diskCachePath;
	}

	public static DataManager getInstance(){
		return instance;
	}
	
	private static Object lock = new Object();
	
	/**
	 * 将数据存入到指定的文件,如果文件不存在,需要创建文件,如果已经存在,直接使用
	 * 
	 * 数据先放入内存缓存,按 statItemName_time 为key分开存放,由定时线程写入文件
	 * @param client
	 * @param statItemName
	 * @param time
	 * @param datas
	 * @param showStatItemName
	 */
	public void store(Client client,String statItemName,String time,StatData[] datas,String showStatItemName){
		synchronized(lock){
			// Example: a client whose toFileString is "pc_g_3" and item "mem" give cacheKey
			// "pc_g_3_mem", and dataKey is "mem_" followed by the yyyy-MM-dd day.
			String cacheKey = getCacheKey(client,statItemName);
			String dataKey = getDataKey(statItemName, time);
			if(!caches.containsKey(cacheKey)){//判断此数据文件是否存在,单例+synchronized
				synchronized (caches) {
					if(!caches.containsKey(cacheKey)){
						create(client,statItemName,cacheKey);
						System.out.println(sdf.format(new Date())+"[新创建的数据MAP][cacheKey:"+cacheKey+"]");
					}
				}
			}
			DiskCache dc = caches.get(cacheKey);
			if(dc!=null){
				ArrayList<StatData[]> temp =  (ArrayList<StatData[]>)dc.get(dataKey);
				// A day seen for the first time gets an empty list in the DiskCache, so run later
				// finds a list to merge into.
				if(temp==null){
					System.out.println("cacheKey:"+cacheKey+"下的dataKey:"+dataKey+"不存在,put一个新的");
					temp = new ArrayList<StatData[]>();
					//创建一天的空间
					System.out.println(sdf.format(new Date())+"[新的一天数据][cacheKey:"+cacheKey+"] 的timeKey对应的数据不存在,马上创建[dataKey:"+dataKey+"]"+"[time:"+time+"][statItemName:"+statItemName+"]");
					caches.get(cacheKey).put(dataKey, temp);
				}
				
				
				// Needed for caches reopened by loadCacheFiles, which never fill memoryCachedMap.
				if(!memoryCachedMap.containsKey(cacheKey)){
					memoryCachedMap.put(cacheKey, new HashMap<String, List<StatData[]>>());
				}
				if(!memoryCachedMap.get(cacheKey).containsKey(dataKey)){//如果指定的天的List不存在
					memoryCachedMap.get(cacheKey).put(dataKey, new ArrayList<StatData[]>());
				}
				// The array is only held in memory here; it reaches the DiskCache at the next
				// flush, up to one minute later.
				memoryCachedMap.get(cacheKey).get(dataKey).add(datas);
				// If the cache has no item-name map, an empty one is added first so the lookup
				// below does not hit null.
				if(dc.get(statItemKey)==null){
					HashMap<String, String> statItemKeys = new HashMap<String, String>();
					dc.put(statItemKey, statItemKeys);
				}
				// Records the display name once per item name; later calls with a different
				// showStatItemName keep the first one.
				if(!((HashMap<String, String>)dc.get(statItemKey)).containsKey(statItemName)){
					@SuppressWarnings("unchecked")
					HashMap<String, String> statItemKeys = (HashMap<String, String>)dc.get(statItemKey);
					statItemKeys.put(statItemName, showStatItemName);
					System.out.println("放入<"+statItemName+","+showStatItemName+">");
					dc.put(statItemKey, statItemKeys);
				}
			}else{
				System.out.println("[严重异常][diskcache未找到]");
			}
		}
	}
	
	/**
	 * 生成一个文件,此文件使用Map保存
	 * 并返回保存map
	 * @return
	 */
	private synchronized DiskCache create(Client client,String statItemName,String cacheKey){
		//肯定不存在
		if(!caches.containsKey(cacheKey)){
			// The layout is diskCachePath/<toFileString>/<statItemName>, the same two levels that
			// loadCacheFiles walks on startup.
			File file = new File(diskCachePath+File.separator+client.toFileString()+File.separator+statItemName);
			// The third argument is 365*24*3600*1000L = 31,536,000,000 ms, or 365 days; the long
			// factor keeps the product from overflowing int.
			DiskCache cache = new DefaultDiskCache(file,statItemName,365*24*3600*1000L);
			//保存完整名称
			cache.put(clientKey, client);
			HashMap<String, String> itemNames = new HashMap<String,String>();
			cache.put(statItemKey, itemNames);
			caches.put(cacheKey, cache);
			memoryCachedMap.put(cacheKey, new HashMap<String,List<StatData[]>>());
			System.out.println("[创建新的数据文件:]"+file.getAbsolutePath());
			return cache;
		}else{
			throw new IllegalStateException("重复创建文件:"+client.toFileString()+"_"+statItemName);
		}
	}
	
	/**
	 * Must match the folderName_itemName key rebuilt in loadCacheFiles, so that store finds a
	 * reopened cache.
	 */
	public static String getCacheKey(Client client,String statItemName){
		return client.toFileString()+"_"+statItemName;
	}
	
	public static String getDataKey(String statItemName,String time){
		return statItemName+"_"+time;
	}
	
	//recovery files
	private void loadCacheFiles(){
		// If the folder is missing, listFiles returns null and nothing is loaded; a plain file at
		// the client level also gives null and is skipped.
		File root = new File(diskCachePath);
		//first folder client
		File [] files = root.listFiles();
		if(files!=null){
			for(File clientFolder: files){
				if(clientFolder!=null){
					String areaName = clientFolder.getName();
					File [] itemFolder = clientFolder.listFiles();
					if(itemFolder==null){
						continue;
					}
					for(File itemFile : itemFolder){
						String cacheKey = areaName+"_"+itemFile.getName();
						DiskCache dc = new DefaultDiskCache(itemFile);
						caches.put(cacheKey, dc);
					}
				}
			}
		}
	}
	
	/**
	 * Order matters: loadConfigure sets diskCachePath, which loadCacheFiles reads.
	 */
	public void init(){
		instance = this;
		instance.loadConfigure();
		instance.loadCacheFiles();
		System.out.println("-----------------------start-------------------");
	}
	
	/**
	 * 加载配置文件
	 */
	private void loadConfigure(){
		Properties properties = new Properties();
		InputStream inStream = null;
		try {
			
			System.out.println("propertiesFile:"+propertiesFile);
			inStream = new FileInputStream(propertiesFile);
			
			properties.load(inStream);
			//你磁盘放本地文件的路径
			diskCachePath = String.valueOf(properties.get("diskcachepath"));
			
			System.out.println("diskCachePath:"+diskCachePath);
		} catch (Exception e) {
			// A failed load is only printed; diskCachePath keeps its earlier value and startup
			// goes on.
			e.printStackTrace();
		}finally{
			if(inStream!=null)
				try {
					inStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
	}

	public HashMap<String, DiskCache> getCaches() {
		return caches;
	}

	public String getPropertiesFile() {
		return propertiesFile;
	}

	public void setPropertiesFile(String propertiesFile) {
		this.propertiesFile = propertiesFile;
	}

	public void setCaches(HashMap<String, DiskCache> caches) {
		this.caches = caches;
	}

	@Override
	public void contextDestroyed(ServletContextEvent event) {
		// the saver stores what is still in memory once more, then ends
		thread.interrupt();
		try {
			// Waits for the final flush to finish before the context goes away.
			thread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void contextInitialized(ServletContextEvent event) {
		
		ServletContext sc = event.getServletContext();
		// Only the exact init parameter value "true" selects path_local; anything else, including
		// a missing parameter, selects path_server.
		boolean isLocal = "true".equals(sc.getInitParameter("islocal"));
		//动态配置文件的路径
		if(isLocal){
			propertiesFile = sc.getInitParameter("path_local");
		}else{
			propertiesFile = sc.getInitParameter("path_server");
		}
		System.out.println("[isLocal"+isLocal+"][propertiesFile:"+propertiesFile);
		// init sets instance to this, so the thread below runs this object's run loop.
		init();
		
		/**
		 * 启动保存内存数据到文件的线程
		 */
		thread = new Thread(instance, "定时保存记录-"+frequency/1000+"秒");
		thread.start();
		
		
	}

	@Override
	public void run() {
		boolean stopped = false;
		while(!stopped){
			try {
				// frequency is 1 * 60 * 1000 = 60000 ms.
				Thread.sleep(frequency);
			} catch (InterruptedException e) {
				// An interrupt does not leave the loop at once: it still makes one more flush
				// below, then ends.
				stopped = true;
			}
			
			long start = System.currentTimeMillis();
			
			// Same lock as store, so no array is appended while lists are merged and replaced.
			synchronized (lock) {
				Iterator<String> itor = memoryCachedMap.keySet().iterator();
				
				while(itor.hasNext()){
					String cacheKey = itor.next();
					System.out.println("开始存储:" +cacheKey);
					
					Map<String,List<StatData[]>> memoryMap=memoryCachedMap.get(cacheKey);

					//当有多天的数据，就分开多个数据片存储
					List<String> removed=new ArrayList<String>();
					Iterator<String> it = memoryMap.keySet().iterator();

					while(it.hasNext()){
						String dateKey=it.next();
						System.out.println("\t\t准备存储["+cacheKey+"]的["+dateKey+"]");
						List<StatData[]> tempList=memoryMap.get(dateKey);

						//判断这个资料文件的日期空间内的数据是否为空
						if(tempList==null || tempList.isEmpty()) {
							// Keys are collected here and removed after the loop, since removing
							// from a HashMap while iterating its key set would throw
							// ConcurrentModificationException.
							removed.add(dateKey);
						
						}else {
							System.out.println("\t\t\t开始存储["+cacheKey+"]的["+dateKey+"]");
							
							// store puts a list under this key before it buffers anything for the
							// day.
							List<StatData[]> oldList = (List<StatData[]>)caches.get(cacheKey).get(dateKey);
							int oldSize = oldList.size();
							int tempSize = tempList.size();
							oldList.addAll(tempList);
							System.out.println("oldSize:"+oldSize+",tempSize="+tempSize+",增加后:"+oldList.size());
							
							memoryMap.get(dateKey).clear(); 
							// Putting the merged list back gives the DiskCache the updated value.
							caches.get(cacheKey).put(dateKey, (Serializable) oldList);
							
							// Replacing the value of an existing key is not a structural change,
							// so the iterator stays valid. Example: a day holding 3 arrays is
							// merged and left with an empty list; if nothing more arrives, the
							// next pass removes the key.
							memoryCachedMap.get(cacheKey).put(dateKey, new ArrayList<StatData[]>());
						}
					}
					
					//移除空list和空key数据
					for (String removeKey : removed) {
						memoryMap.remove(removeKey);
						System.out.println("[移除无数据KEY][cacheKey:"+cacheKey+"][removeKey:"+removeKey);
					}
				}
			}
			System.out.println("存储结束,耗时["+(System.currentTimeMillis()-start)+"]");
		}
	}
	
	
	
	
}
