package com.brivavex.stat.interfaces;

import com.brivavex.stat.core.DefaultData;

public interface StatItem {
	
	/**
	 * @return 当前统计的 item
	 */
	public String getName();
	
	/**
	 * 开发的数据 ,数据key尽量不要重复
	 * DefaultData仅仅为测试使用,可以使用其实现方式来封装自己的 数据,放在 StatData[] 就可以
	 */
	public DefaultData[] getDefaultData();
	
	/**
	 * 开发的数据 ,数据key尽量不要重复,
	 */
	public StatData[] getData();
	
	/**
	 * 此item的采集时间 间隔,以毫秒为单位
	 * 判断时间方式: 当前时间-上次采集时间>=设置的间隔时间时,反馈可以进行采集并反馈,否则不进行反馈
	 * 注意:所有时间的计算均已 System.curretTimeMillis()为基准
	 * @return  (毫秒)
	 */
	public long getTimeDistance();
	
	/**
	 * 注册的时候,系统主动会调用这里来告诉你数据采集的时间间隔,请保存起来
	 * @param timeDistance
	 */
	public void setTimeDistance(long timeDistance);
	
	/**
	 * @return 返回上次系统采集此item上的使用的时间
	 */
	public long getLastCollectionTime();

	
}
