/*
 * Carries one item record for logging: the holder (player, account, server, level, career, camp,
 * map), the item (name, usage level, quality, category, subcategory, material, count), a recycle
 * reason, a cumulative recharge total, a bind flag and a time. Setters fill it field by field, and
 * printLog writes the line built by toLogString to the class logger at INFO.
 */
package com.brivavex.stat.model;

import com.brivavex.tools.text.DateUtil;

import java.io.Serializable;
import java.util.Date;

import org.apache.log4j.Logger;

public class ArticleRecycleFlow implements Serializable {
    
	/**
	 * Fixed serialization id; changing it makes previously serialized instances fail to
	 * deserialize into this class.
	 */
	private static final long serialVersionUID = 8262676096152445852L;

	/**
	 * One log4j logger shared by all instances; printLog writes through it.
	 */
	public static Logger logger = Logger.getLogger(ArticleRecycleFlow.class);

    /**
     * These five strings start empty, so an unset one prints as nothing in the log line; map,
     * color, sort, subsort, material, recyclereason and polcamp start null and print as "null".
     */
    private String playername="";
    private String username = "";
    /**
     * Logged as the player's current level, distinct from level below, which toLogString labels as
     * the item's usage level.
     */
    private int nowlevel;
    private String server = "";
    private String career = "";
    private String map;
    private String articlename = "";
    private int level;
    private String color;
    private String sort;
    private String subsort;
    private String material;
    private int count;
    /**
     * Logged under the reason label.
     */
    private String recyclereason;
    /**
     * Logged under the cumulative recharge label.
     */
    private long totalSaving;
    /**
     * Milliseconds since the epoch, wrapped in a Date for formatting; left at 0, it formats as the
     * epoch instant.
     */
    private long createtime;
    private String polcamp;
    /**
     * Read and written through isIsBind and setIsBind.
     */
    private boolean isBind;
    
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
    public int getLevel() {
        return level;
    }
    public void setLevel(int level) {
        this.level = level;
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
    public String getArticlename() {
        return articlename;
    }
    public void setArticlename(String articlename) {
        this.articlename = articlename;
    }
    public int getCount() {
        return count;
    }
    public void setCount(int count) {
        this.count = count;
    }
    public int getNowlevel() {
        return nowlevel;
    }
    public void setNowlevel(int nowlevel) {
        this.nowlevel = nowlevel;
    }
    public String getColor() {
        return color;
    }
    public void setColor(String color) {
        this.color = color;
    }
    public String getSort() {
        return sort;
    }
    public void setSort(String sort) {
        this.sort = sort;
    }
    public String getSubsort() {
        return subsort;
    }
    public void setSubsort(String subsort) {
        this.subsort = subsort;
    }
    public String getMaterial() {
        return material;
    }
    public void setMaterial(String material) {
        this.material = material;
    }
    public String getRecyclereason() {
        return recyclereason;
    }
    public void setRecyclereason(String recyclereason) {
        this.recyclereason = recyclereason;
    }
    public long getCreatetime() {
        return createtime;
    }
    public void setCreatetime(long createtime) {
        this.createtime = createtime;
    }
    public String getPolcamp() {
        return polcamp;
    }
    public void setPolcamp(String polcamp) {
        this.polcamp = polcamp;
    }
    
    public long getTotalSaving() {
        return totalSaving;
    }
    public void setTotalSaving(long totalSaving) {
        this.totalSaving = totalSaving;
    }
       
    public void printLog(){
        logger.info(toLogString());
    }
    
    /**
     * Joins the fields in a fixed order by plain concatenation, printing the item name twice.
     * createtime is formatted with the pattern yyyyMMdd_HH:mm:ss, an 8-digit date, an underscore,
     * then 24-hour time.
     */
    public String toLogString(){
        return "[物品:"+articlename+"] [玩家名:"+playername+"] [用户名:"+username+"] [服务器:"+server+"] [玩家级别:"+nowlevel+"]"+
               "[职业:"+career+"] [地图:"+map+"] [阵营:"+polcamp+"] [物品名:"+articlename+"] [使用等级:"+level+"] "+
              "[品质:"+color+"] [大类:"+sort+"] [小类:"+subsort+"] [材质:"+material+"] [数量:"+count+"] [累计充值:" + 
              totalSaving + "] [原因:" +recyclereason+"] [是否绑定："+isBind+"]" +
               "[时间:"+DateUtil.formatDate(new Date(createtime), "yyyyMMdd_HH:mm:ss")+"]";
    }
    
    public boolean isIsBind() {
        return isBind;
    }
    public void setIsBind(boolean isBind) {
        this.isBind = isBind;
    }
    
}
