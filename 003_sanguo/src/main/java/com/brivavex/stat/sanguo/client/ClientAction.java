/*
 * Integer action codes for statistics reports. StatClientService keeps one queue per code and
 * sends the code as the action parameter with each message.
 */
package com.brivavex.stat.sanguo.client;

public class ClientAction {

	public static final int 用户转化率统计 = 1;
	public static final int 用户转化动作统计 = 2;
	
	/**
	 * 玩家登陆不下线情况下，每天的在线时间统计
	 */
	public static final int STAT_PLAYER_DAY_ONLINE_TIME_REPORT = 3;
	
	/**
	 * 玩家注册相关的数据上报
	 */
	public static final int STAT_PLAYER_CREATE_REPORT = 4;
	
	/**
	 * 玩家登录相关数据上报
	 */
	public static final int STAT_PLAYER_LOGIN_REPORT = 5;
	
	/**
	 * 每小时在线人数和等级分布的数据上报
	 */
	public static final int STAT_ONLINE_PLAYER_NUM_REPORT = 6;
	
	/**
	 * 每小时，玩家在线时长统计
	 */
	public static final int STAT_PLAYER_ONLINE_TIME_REPORT = 7;
	
	/**
	 * 玩家升级情况实时上报
	 */
	public static final int STAT_PLAYER_UP_LEVEL_REPORT = 8;
	
	/**
	 * Code under which sendUserStepLog queues UserStep reports.
	 */
	public static final int NEW用户转化统计 = 9;
	
}
