/*
 * Wraps one FQueue, shared by all instances through a static field, for pushing log strings as
 * bytes and reading them back. Every method reaches the queue through getInstance(), which opens
 * it on first use at the path read from key statistic.sanguo.log.queue.url in SystemInitConf.
 * Strings are converted with the platform default charset in both directions.
 */
package com.brivavex.stat.sanguo.commom;

import com.google.code.fqueue.FQueue;

import java.util.Collection;

import org.apache.commons.lang.StringUtils;

public class LogQueueUtil {

	private static FQueue fQueue;

	public FQueue getInstance() {
		
		// Opens the queue on first use. If opening throws, the error is printed, null is returned
		// and the field stays null, so the next call tries again.
		if (fQueue == null) {
			SystemInitConf conf = new SystemInitConf();
			String log_queue_url = conf.getString("statistic.sanguo.log.queue.url");
			try {
				fQueue = new FQueue(log_queue_url);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		return fQueue;
	}

	public boolean addOnItem(String info) {
		boolean result = false;
		// Null or empty strings are ignored and give false.
		if (!StringUtils.isEmpty(info)) {
			fQueue = this.getInstance();
			fQueue.add(info.getBytes());
			result = true;
		}
		return result;
	}
	
	/**
	 * @param
	 *            c
	 * @return true if this collection changed as a result of the call
	 */
	public boolean addAll(Collection<? extends byte[]> c) {
		boolean result = false;
		if (c != null) {
			fQueue = this.getInstance();
			result = fQueue.addAll(c);
		}
		
		return result;
	}
	
	/**
	 * 删除一个数据
	 * 
	 * @return
	 */
	public String removeOneItem() {
		
		// Starts as an empty byte array, so an empty queue yields an empty string rather than
		// null.
		byte[] outData = "".getBytes();
		FQueue fQueue = this.getInstance();
		if (!fQueue.isEmpty()) {
			outData = fQueue.remove();
		}
		String result = new String(outData);
		return result;
	}

	/**
	 * 批量移除元素
	 * 
	 * @param c
	 * @return true if this collection changed as a result of the call
	 */
	public boolean removeAll(Collection<?> c) {
		boolean result = false;
		fQueue = this.getInstance();
		if (!fQueue.isEmpty()) {
			result = fQueue.removeAll(c);
		}
		return result;
	}
	
	

	public void removeAll() {
		FQueue fQueue = this.getInstance();
		if (!fQueue.isEmpty()) {
			fQueue.clear();
		}
	}
	
	

	public void retainAll(Collection<?> c) {
		FQueue fQueue = this.getInstance();
		if (!fQueue.isEmpty()) {
			fQueue.retainAll(c);
		}
	}

	public void close() {
		FQueue fQueue = this.getInstance();
		if (fQueue != null) {
			fQueue.close();
		}
	}
	

	/**
	 * 获队列的数量
	 * 
	 * @return
	 */
	public int getSize() {
		int size = 0;
		FQueue fQueue = this.getInstance();
		if (fQueue != null) {
			size = fQueue.size();
		}		
		return size;
	}
	


	/**
	 * Pushes ten growing strings, from one a up to ten a's, then removes one item.
	 */
	public static void main(String[] args) throws Exception {
		LogQueueUtil queue = new LogQueueUtil();
		String info = "a";
		StringBuilder sb = new StringBuilder();
		int length = Integer.parseInt("10");
		for (int i = 0; i < length; i++) {
			sb.append(info);
			System.out.println(sb);
			queue.addOnItem(sb.toString());
		}
		queue.removeOneItem();

	}

}
