/*
 * Holds per-item statistics handed over by the collector and, every frequency milliseconds, POSTs
 * each item's pending arrays to the configured server URL, one connection per item. Client
 * identity goes in request headers, with display names URL-encoded as UTF-8. The list of arrays
 * goes in the body as a Java-serialized object. A list is cleared only on HTTP 200, so after any
 * other code its data is sent again, together with newer data, in a later pass. run locks the
 * singleton, the same monitor the collector takes to hand data over.
 */
package com.brivavex.stat.client;

import com.brivavex.stat.interfaces.StatData;
import com.brivavex.stat.interfaces.StatItem;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 发送者
 */
public class StatSender implements Runnable {

	/**
	 * 待发送数据暂存区
	 */
	private Map<StatItem, List<StatData[]>> needSendData = new HashMap<StatItem, List<StatData[]>>();
	
	/**
	 * 发送器单例
	 */
	private static StatSender instance = null;
	
	/**
	 * 默认发送频率
	 */
	private long frequency = 30*1000;
	
	/**
	 * 加锁
	 */
	public static Object lock = new Object();

	/**
	 * Private so instances come only from getInstance.
	 */
	private StatSender(){
		
	}

	public long getFrequency() {
		return frequency;
	}

	public void setFrequency(long frequency) {
		this.frequency = frequency;
	}
	
	/**
	 * Called by the collector while it holds this object's monitor; addAll copies the array
	 * references, so the caller may clear its own list afterwards.
	 */
	public void addData(StatItem statItem,List<StatData[]> datas){
		if(!needSendData.containsKey(statItem)){
			needSendData.put(statItem, new ArrayList<StatData[]>());
		}
		needSendData.get(statItem).addAll(datas);
	}
	
	public static StatSender getInstance(){
		if(instance == null){
			synchronized (lock) {
				if(instance == null){
					instance = new StatSender();
				}
			}
		}
		return instance;
	}
	
	@Override
	public void run() {
		while(true){
			try {
				Thread.sleep(frequency);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// The monitor is held for the whole pass, network waits included, so the collector's
			// handoff waits behind it, up to about four seconds per item when both timeouts run
			// out.
			synchronized (instance) {
				HttpURLConnection connection = null;
				// One try spans the loop, so an IOException on any item ends the pass, and later
				// items in the map wait for the next pass.
				try {
					Iterator<StatItem> itor = needSendData.keySet().iterator();
					while(itor.hasNext()){
						StatItem item = itor.next();
						if(item != null){
							URL url = new URL(ClientConfigure.getInstance().getServer().getUrl());
							connection = (HttpURLConnection) url.openConnection();
							connection.setDoInput(true);
							connection.setDoOutput(true);
							// Two seconds each to connect and to read the response.
							connection.setConnectTimeout(2000);
							connection.setReadTimeout(2000);
							connection.setRequestMethod("POST");
							connection.setRequestProperty("Content-Type", "text/xml; charset=GBK");
							try {
								List<StatData[]> values = needSendData.get(item);

								StatClientManager.logger.info("[发送器] [开始发送数据] [{}] [数量:{}]",item.getClass(),values==null?"null":values.size());

								connection.setRequestProperty("statItemName", item.getClass().getSimpleName());
								connection.setRequestProperty("showStatItemName", URLEncoder.encode(item.getName(), "UTF-8"));
								connection.setRequestProperty("gameName", ClientConfigure.getInstance().getClient().getGameName());
								connection.setRequestProperty("area", String.valueOf(ClientConfigure.getInstance().getClient().getArea()));
								connection.setRequestProperty("platform", ClientConfigure.getInstance().getClient().getPlatform());
								connection.setRequestProperty("des", ClientConfigure.getInstance().getClient().getDes());
								connection.setRequestProperty("showName", URLEncoder.encode(ClientConfigure.getInstance().getClient().getShowName(), "UTF-8"));
								connection.setRequestProperty("showPlatform", URLEncoder.encode(ClientConfigure.getInstance().getClient().getShowPlatform(), "UTF-8"));
								OutputStream outputStream = connection.getOutputStream();
								ObjectOutputStream oos = new ObjectOutputStream(outputStream);
								oos.writeObject(values);
								oos.flush();
								oos.close();
								outputStream.close(); 
								StatClientManager.logger.info("开始发送:" + ClientConfigure.getInstance().getServer().getUrl()+",结果"+connection.getResponseCode());
								
								// Returns the code already read by the log line above rather than
								// making a second request.
								int httpCode = connection.getResponseCode();
								if(httpCode != HttpURLConnection.HTTP_OK){
									StatClientManager.logger.error("------------------[发送到:{"+url.getHost()+"}][统计项:{"+item.getName()+"}][状态码:{"+ httpCode + "}]");
									
								}else{
									// 发送成功后清空已发送数据
									values.clear();
								}
								
							}finally{
								// Runs on success and on failure, releasing the connection before
								// the next item.
								connection.disconnect();
							}
						}
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * 对外提供启动方法
	 */
	public static void init(){
		try {	
			System.out.println(StatSender.class+"发送器开始启动....");
			getInstance();
			Thread thread = new Thread(instance, "发送器");
			thread.start();
			System.out.println(StatSender.class+"发送始启动完毕....");
		} catch (Exception e) {
			System.out.println("[发送器启动异常]"+e);
		}
	}
}
