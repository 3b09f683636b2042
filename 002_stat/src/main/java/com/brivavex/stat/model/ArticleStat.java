/*
 * Serializable bean for one bought-item statistic: item name, player and user ids, level, price,
 * count, expense, buy time, server, map, career, currency type and shop name. Numbers are boxed
 * Longs, so each can be null to mean unset.
 */
package com.brivavex.stat.model;

import java.io.Serializable;
import java.util.Date;

public class ArticleStat implements Serializable {
    
	/**
	 * Fixed serialization id; changing it makes previously serialized instances fail to
	 * deserialize into this class.
	 */
	private static final long serialVersionUID = -8958573216928713335L;
	/**
	 * Set by neither constructor, only by setId, so it stays null until then.
	 */
	private Long id;
    private String name;
    private Long player;
    private Long nowlevel;
    /**
     * price, count and expense are stored independently; nothing here derives expense from price
     * and count.
     */
    private Long price;
    private Long count;
    private Long expense;
    /**
     * Stored and returned as the same Date object, so changing the returned Date changes this
     * record.
     */
    private Date buytime;
    private Long server;
    private Long map;
    private Long career;
    private Long userid;
    private Long currencytype;
    private String shopname;
    
    /**
     * Leaves every field null; setters fill it afterwards.
     */
    public ArticleStat(){
    	
    }
    
    /**
     * Sets ten fields in parameter order and stores null arguments as given; id, userid,
     * currencytype and shopname stay null.
     */
    public ArticleStat(String _name,Long _player,  Long _nowlevel,Long _price,
    		    Long _count,Long _expense,Date _buytime,Long _server,Long _map,Long _career){
    	this.name = _name;
    	this.player = _player;
    	this.nowlevel = _nowlevel;
    	this.price = _price;
    	this.count = _count;
    	this.expense = _expense;
    	this.buytime = _buytime;
    	this.server = _server;
    	this.map = _map;
    	this.career = _career;

    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getPlayer() {
        return player;
    }

    public void setPlayer(Long player) {
        this.player = player;
    }

    public Long getNowlevel() {
        return nowlevel;
    }

    public void setNowlevel(Long nowlevel) {
        this.nowlevel = nowlevel;
    }

    public Long getPrice() {
        return price;
    }

    public void setPrice(Long price) {
        this.price = price;
    }

    public Long getCount() {
        return count;
    }

    public void setCount(Long count) {
        this.count = count;
    }

    public Long getExpense() {
        return expense;
    }

    public void setExpense(Long expense) {
        this.expense = expense;
    }

    public Date getBuytime() {
        return buytime;
    }

    public void setBuytime(Date buytime) {
        this.buytime = buytime;
    }

    public Long getServer() {
        return server;
    }

    public void setServer(Long server) {
        this.server = server;
    }

    public Long getMap() {
        return map;
    }

    public void setMap(Long map) {
        this.map = map;
    }

    public Long getCareer() {
        return career;
    }

    public void setCareer(Long career) {
        this.career = career;
    }

	public Long getUserid() {
		return userid;
	}

	public void setUserid(Long userid) {
		this.userid = userid;
	}

	public Long getCurrencytype() {
		return currencytype;
	}

	public void setCurrencytype(Long currencytype) {
		this.currencytype = currencytype;
	}

	public String getShopname() {
		return shopname;
	}

	public void setShopname(String shopname) {
		this.shopname = shopname;
	}

}
