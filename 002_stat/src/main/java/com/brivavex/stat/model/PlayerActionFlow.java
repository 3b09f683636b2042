/*
 * Holds one player action record: who acted (player, user, level, career, camp), where (server,
 * map, channel and sub-channel), the action's type and name, an amount and a timestamp. Two groups
 * of public string constants, prefixed 行为类型_ and 行为名称_, supply values that can be stored in
 * actiontype and actionname. As with the other flow records, setters fill an instance and printLog
 * writes toLogString at INFO through a static logger shared by all instances.
 */
package com.brivavex.stat.model;

import com.brivavex.tools.text.DateUtil;

import java.io.Serializable;
import java.util.Date;

import org.apache.log4j.Logger;

public class PlayerActionFlow implements Serializable {

	/**
	 * Pins the serialization stream version.
	 */
	private static final long serialVersionUID = -2630135994115842791L;

	/**
	 * Public, static and non-final, so replacing it reroutes logging for every instance; static
	 * fields are not serialized.
	 */
	public static Logger logger = Logger.getLogger(PlayerActionFlow.class);
	
	/**
	 * Each 行为类型_ value is the text after the prefix, except 行为类型_邮件, whose value is 发送邮件; compare
	 * against the constant itself, not a string spelled from its name.
	 */
	public final static String 行为类型_副本 = "副本";
	public final static String 行为类型_战场 = "战场";
	public final static String 行为类型_接任务 = "接任务";
	public final static String 行为类型_交任务 = "交任务";
	public final static String 行为类型_放弃任务 = "放弃任务";
	public final static String 行为类型_师徒 = "师徒";
	public final static String 行为类型_结婚 = "结婚";
	public final static String 行为类型_种植 = "种植";
	public final static String 行为类型_答题 = "答题";
	public final static String 行为类型_帮派 = "帮派";
	public final static String 行为类型_强化 = "强化";
	public final static String 行为类型_重铸 = "重铸";
	public final static String 行为类型_死亡 = "死亡";
	public final static String 行为类型_拍卖 = "拍卖";
	public final static String 行为类型_交易所 = "交易所";
	public final static String 行为类型_打孔 = "打孔";
	public final static String 行为类型_镶嵌 = "镶嵌";
	public final static String 行为类型_提取付费邮件 = "提取付费邮件";
	public final static String 行为类型_打怪 = "打怪";
	public final static String 行为类型_断网重连 = "断网重连";
	public final static String 行为类型_玩家下线 = "玩家下线";
	public final static String 行为类型_使用道具 = "使用道具";
	public final static String 行为类型_准备跳地图 = "准备跳地图";
	public final static String 行为类型_跳转地图成功 = "跳转地图成功";
	public final static String 行为类型_升级 = "升级";
	public final static String 行为类型_加技能点 = "加技能点";
	public final static String 行为类型_网卡 = "网卡";
	public final static String 行为类型_技能使用 = "技能使用";
	public final static String 行为类型_快捷键 = "快捷键";
	public final static String 行为类型_拾取 = "拾取";
	public final static String 行为类型_拾取金币 = "拾取金币";
	public final static String 行为类型_掷骰子 = "掷骰子";
	public final static String 行为类型_队长分配 = "队长分配";
	public final static String 行为类型_充值 = "充值";
	public final static String 行为类型_副本排队 = "副本排队";
	public final static String 行为类型_副本排队组队成功 = "副本排队组队成功";
	public final static String 行为类型_战场排队 = "战场排队";
	public final static String 行为类型_邮件 = "发送邮件";
	public final static String 行为类型_断开联接 = "断开联接";
	public final static String 行为类型_自动加技能点 = "自动加技能点";
	public final static String 行为类型_购买 = "购买";
	
	//名称
	public final static String 行为名称_任务_接任务 = "接任务";
	/**
	 * With the line above, the 行为名称_ constants carry a middle grouping segment, but their values
	 * keep only the last segment; 行为名称_任务_接任务 and 行为类型_接任务 both hold 接任务, so a stored string alone
	 * does not show which constant set it, and as compile-time constants the equal values are the
	 * same interned object.
	 */
	public final static String 行为名称_任务_交任务 = "交任务";
	public final static String 行为名称_任务_放弃任务 = "放弃任务";
	public final static String 行为名称_师徒_拜师 = "拜师";
	public final static String 行为名称_师徒_收徒 = "收徒";
	public final static String 行为名称_师徒_出师 = "出师";
	public final static String 行为名称_师徒_叛师 = "叛师";
	public final static String 行为名称_师徒_驱徒 = "驱徒";
	public final static String 行为名称_结婚_结婚 = "结婚";
	public final static String 行为名称_结婚_离婚 = "离婚";
	public final static String 行为名称_答题_报名 = "报名";
	public final static String 行为名称_答题_领奖 = "领奖";
	public final static String 行为名称_拍卖_创建拍卖 = "创建拍卖";
	public final static String 行为名称_拍卖_竞拍 = "竞拍";
	public final static String 行为名称_拍卖_一口价 = "一口价";
	public final static String 行为名称_拍卖_完成拍卖 = "完成拍卖";
	public final static String 行为名称_拍卖_流拍 = "流拍";
	public final static String 行为名称_交易所_买单 = "买单";
	public final static String 行为名称_交易所_卖单 = "卖单";
	public final static String 行为名称_交易所_成交 = "成交";
	public final static String 行为名称_帮派_建帮 = "建帮";
	public final static String 行为名称_帮派_入帮 = "入帮";
	public final static String 行为名称_帮派_退帮 = "退帮";
	public final static String 行为名称_帮派_解散 = "解散";
	public final static String 行为名称_帮派_创建家园 = "创建家园";
	public final static String 行为名称_帮派_升级家园 = "升级家园";
	public final static String 行为名称_帮派_进入家园 = "进入家园";
	
	
	
	/**玩家名称*/
	private String playername = "";
	
	/**用户名称*/
	private String username = "";
	
	/**等级*/
	private int nowlevel;
	
	/**服务器*/
	private String server = "";
	
	/**职业*/
	private String career = "";
	
	/**阵营*/
	private String polcamp;
	
	/**地图*/
	private String map = "";
	
	/**渠道key*/
	private String channel = "";
	
	/**渠道ITEM KEY*/
	private String channelitem = "";
	
	/**渠道名*/
	private String channelname = "";
	
	/**子渠道名*/
	private String channelitemname = "";
	
	/**标识类别*/
	private String actiontype = "";
	
	/**
	 * Printed right after actiontype; neither setter checks its value against the constants above.
	 */
	private String actionname = "";
	
	/**即时金额*/
	private long amount;
	
	/**
	 * Epoch milliseconds for new Date(long) in toLogString; zero when never set.
	 */
	private long time;

	public String getPlayername() {
		return playername;
	}

	public void setPlayername(String playername) {
		this.playername = playername;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public int getNowlevel() {
		return nowlevel;
	}

	public void setNowlevel(int nowlevel) {
		this.nowlevel = nowlevel;
	}

	public String getServer() {
		return server;
	}

	public void setServer(String server) {
		this.server = server;
	}

	public String getCareer() {
		return career;
	}

	public void setCareer(String career) {
		this.career = career;
	}

	public String getMap() {
		return map;
	}

	public void setMap(String map) {
		this.map = map;
	}

	/**
	 * Not validated; any long, negatives included, prints as is.
	 */
	public long getAmount() {
		return amount;
	}

	public void setAmount(long amount) {
		this.amount = amount;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public String getChannelitem() {
		return channelitem;
	}

	public void setChannelitem(String channelitem) {
		this.channelitem = channelitem;
	}

	public String getChannelname() {
		return channelname;
	}

	public void setChannelname(String channelname) {
		this.channelname = channelname;
	}

	public String getChannelitemname() {
		return channelitemname;
	}

	public void setChannelitemname(String channelitemname) {
		this.channelitemname = channelitemname;
	}

	/**
	 * polcamp alone has no empty-string default, so until setPolcamp runs this returns null and
	 * the log line shows [阵营:null].
	 */
	public String getPolcamp() {
		return polcamp;
	}

	public void setPolcamp(String polcamp) {
		this.polcamp = polcamp;
	}

	public String getActiontype() {
		return actiontype;
	}

	public void setActiontype(String actiontype) {
		this.actiontype = actiontype;
	}

	public String getActionname() {
		return actionname;
	}

	public void setActionname(String actionname) {
		this.actionname = actionname;
	}

	/**
	 * The full string is built before info is called, even when INFO is disabled.
	 */
	public void printLog(){
		logger.info(toLogString());
	}

	/**
	 * Starts with a space and prints channel and sub-channel as key/name, e.g. channel c1 named n1
	 * gives [渠道:c1/n1]; the level bracket runs straight into [职业: with no space, and two spaces
	 * precede [额度:, so any parser of these lines must match this exact spacing.
	 */
	public String toLogString() {
		return new StringBuilder().append(" [类别:").append(actiontype)
			.append("] [名称:").append(actionname)
			.append("] [玩家名:").append(playername).append("] ")
			.append("[用户名:").append(username)
			.append("] [服务器:").append(server)
			.append("] [级别:").append(nowlevel).append("]")
			.append("[职业:").append(career)
			.append("] [阵营:").append(polcamp)
			.append("] [地图:").append(map)
			.append("] [渠道:").append(channel).append("/").append(channelname).append("] ")
			.append("[子渠道:").append(channelitem).append("/").append(channelitemname).append("] ")
			.append(" [额度:").append(amount)
			.append("] [时间:").append(DateUtil.formatDate(new Date(time),
					"yyyyMMdd_HH:mm:ss")).append("]").toString();
	}

}
