/*
 * Holds one day's economy totals and user counts as nullable Long values, plus a creation Date, an
 * id and a server number. It has no logic beyond accessors. The full constructor fills the date
 * and fourteen Long statistics in one call, while id and server are left for the setters.
 */
package com.brivavex.stat.model;

import java.io.Serializable;
import java.util.Date;

public class DayEconomyData implements Serializable{
    
    /**
     * Fixed version id. Adding or removing fields without changing it keeps older serialized forms
     * loadable, with missing values left null.
     */
    private static final long serialVersionUID = 8198056866691411164L;
    /**
     * Every numeric field is a wrapper Long, so each can be null. Unboxing a null one into a long
     * throws NullPointerException.
     */
    private Long id;
    private Date createdate;
    private Long yuanbaoexp;
    private Long yuanbaoexc;
    private Long yuanbaoexpusernum;
    private Long yuanbaoexcusernum;
    private Long moneyproduce;
    private Long moneyrecycle;
    private Long moneyexc;
    private Long moneyproduceusernum;
    private Long moneyexcusernum;
    private Long bindyuanbaoproduce;
    private Long bindyuanbaoexp;
    private Long bindyuanbaoproduceusernum;
    private Long bindyuanbaoexpusernum;
    private Long moneyexpusernum;

    /**
     * Server is a Long here, whereas the log flow classes keep server as a String.
     */
    private Long server;
    
    /**
     * The empty constructor leaves every field null, including createdate.
     */
    public DayEconomyData(){
    	
    }
    /**
     * The fourteen Long parameters run in a row, so swapping two compiles silently. For example,
     * the fifth Long lands in moneyproduce and the last in moneyexpusernum. id and server stay
     * null after this constructor.
     */
    public DayEconomyData(Date createdate, Long yuanbaoexp, Long yuanbaoexc,
			Long yuanbaoexpusernum, Long yuanbaoexcusernum, Long moneyproduce,
			Long moneyrecycle, Long moneyexc, Long moneyproduceusernum,
			Long moneyexcusernum, Long bindyuanbaoproduce, Long bindyuanbaoexp,
			Long bindyuanbaoproduceusernum, Long bindyuanbaoexpusernum,
			Long moneyexpusernum) {
		
		this.createdate = createdate;
		this.yuanbaoexp = yuanbaoexp;
		this.yuanbaoexc = yuanbaoexc;
		this.yuanbaoexpusernum = yuanbaoexpusernum;
		this.yuanbaoexcusernum = yuanbaoexcusernum;
		this.moneyproduce = moneyproduce;
		this.moneyrecycle = moneyrecycle;
		this.moneyexc = moneyexc;
		this.moneyproduceusernum = moneyproduceusernum;
		this.moneyexcusernum = moneyexcusernum;
		this.bindyuanbaoproduce = bindyuanbaoproduce;
		this.bindyuanbaoexp = bindyuanbaoexp;
		this.bindyuanbaoproduceusernum = bindyuanbaoproduceusernum;
		this.bindyuanbaoexpusernum = bindyuanbaoexpusernum;
		this.moneyexpusernum = moneyexpusernum;
	}
    
	public Long getId() {
        return id;
    }
    
    public void setId(Long id) {
        this.id = id;
    }
    
    /**
     * Returns the stored Date itself, not a copy, so a caller that changes it alters this object.
     */
    public Date getCreatedate() {
        return createdate;
    }
    
    /**
     * Keeps a reference to the passed Date, so later changes to that Date show up here.
     */
    public void setCreatedate(Date createdate) {
        this.createdate = createdate;
    }
    
    public Long getYuanbaoexp() {
        return yuanbaoexp;
    }
    
    public void setYuanbaoexp(Long yuanbaoexp) {
        this.yuanbaoexp = yuanbaoexp;
    }
    
    public Long getYuanbaoexc() {
        return yuanbaoexc;
    }
    
    public void setYuanbaoexc(Long yuanbaoexc) {
        this.yuanbaoexc = yuanbaoexc;
    }
    
    public Long getYuanbaoexpusernum() {
        return yuanbaoexpusernum;
    }
    
    public void setYuanbaoexpusernum(Long yuanbaoexpusernum) {
        this.yuanbaoexpusernum = yuanbaoexpusernum;
    }
    
    public Long getYuanbaoexcusernum() {
        return yuanbaoexcusernum;
    }
    
    public void setYuanbaoexcusernum(Long yuanbaoexcusernum) {
        this.yuanbaoexcusernum = yuanbaoexcusernum;
    }
    
    public Long getMoneyproduce() {
        return moneyproduce;
    }
    
    public void setMoneyproduce(Long moneyproduce) {
        this.moneyproduce = moneyproduce;
    }
    
    public Long getMoneyrecycle() {
        return moneyrecycle;
    }
    
    public void setMoneyrecycle(Long moneyrecycle) {
        this.moneyrecycle = moneyrecycle;
    }
    
    public Long getMoneyexc() {
        return moneyexc;
    }
    
    public void setMoneyexc(Long moneyexc) {
        this.moneyexc = moneyexc;
    }
    
    public Long getMoneyproduceusernum() {
        return moneyproduceusernum;
    }
    
    public void setMoneyproduceusernum(Long moneyproduceusernum) {
        this.moneyproduceusernum = moneyproduceusernum;
    }
    
    public Long getMoneyexcusernum() {
        return moneyexcusernum;
    }
    
    public void setMoneyexcusernum(Long moneyexcusernum) {
        this.moneyexcusernum = moneyexcusernum;
    }
    
    public Long getBindyuanbaoproduce() {
        return bindyuanbaoproduce;
    }
    
    public void setBindyuanbaoproduce(Long bindyuanbaoproduce) {
        this.bindyuanbaoproduce = bindyuanbaoproduce;
    }
    
    public Long getBindyuanbaoexp() {
        return bindyuanbaoexp;
    }
    
    public void setBindyuanbaoexp(Long bindyuanbaoexp) {
        this.bindyuanbaoexp = bindyuanbaoexp;
    }
    
    public Long getBindyuanbaoproduceusernum() {
        return bindyuanbaoproduceusernum;
    }
    
    public void setBindyuanbaoproduceusernum(Long bindyuanbaoproduceusernum) {
        this.bindyuanbaoproduceusernum = bindyuanbaoproduceusernum;
    }
    
    public Long getBindyuanbaoexpusernum() {
        return bindyuanbaoexpusernum;
    }
    
    public void setBindyuanbaoexpusernum(Long bindyuanbaoexpusernum) {
        this.bindyuanbaoexpusernum = bindyuanbaoexpusernum;
    }
    
    public Long getMoneyexpusernum() {
        return moneyexpusernum;
    }
    
    public void setMoneyexpusernum(Long moneyexpusernum) {
        this.moneyexpusernum = moneyexpusernum;
    }

	public Long getServer() {
		return server;
	}

	public void setServer(Long server) {
		this.server = server;
	}
    
}
