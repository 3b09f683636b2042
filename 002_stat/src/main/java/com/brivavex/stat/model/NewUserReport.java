package com.brivavex.stat.model;

import java.io.Serializable;
import java.util.Date;

/**
 * This class declares no serialVersionUID, so the JVM computes one from the class shape. Changing
 * a field or method signature then breaks reading older serialized instances. All numeric fields
 * are wrapper types and start as null, so unboxing an unset getter result throws
 * NullPointerException.
 */
public class NewUserReport implements Serializable {

	
    private Long id;         //id 
    private Long playernum;  //在线人数
    private Long logintimes; //登录次数
    private Long onlinetime; //在线时长
    private Long toplevelsum;// 最高等级
    /**
     * careersums and polcampsums are held as strings, and this class imposes no format on them.
     */
    private String careersums;
    private String polcampsums;
    private Long serverid;   //服务器ID
    /**
     * Date is mutable, and the getter and setter hand the same instance to and from callers.
     */
    private Date statdate;   //日期
    private Long usernum;    //用户数
	/**
	 * @return the id
	 */
	public Long getId() {
		return id;
	}
	/**
	 * @param id the id to set
	 */
	public void setId(Long id) {
		this.id = id;
	}
	/**
	 * @return the playernum
	 */
	public Long getPlayernum() {
		return playernum;
	}
	/**
	 * @param playernum the playernum to set
	 */
	public void setPlayernum(Long playernum) {
		this.playernum = playernum;
	}
	/**
	 * @return the logintimes
	 */
	public Long getLogintimes() {
		return logintimes;
	}
	/**
	 * @param logintimes the logintimes to set
	 */
	public void setLogintimes(Long logintimes) {
		this.logintimes = logintimes;
	}
	/**
	 * @return the onlinetime
	 */
	public Long getOnlinetime() {
		return onlinetime;
	}
	/**
	 * @param onlinetime the onlinetime to set
	 */
	public void setOnlinetime(Long onlinetime) {
		this.onlinetime = onlinetime;
	}
	/**
	 * @return the toplevelsum
	 */
	public Long getToplevelsum() {
		return toplevelsum;
	}
	/**
	 * @param toplevelsum the toplevelsum to set
	 */
	public void setToplevelsum(Long toplevelsum) {
		this.toplevelsum = toplevelsum;
	}
	/**
	 * @return the careersums
	 */
	public String getCareersums() {
		return careersums;
	}
	/**
	 * @param careersums the careersums to set
	 */
	public void setCareersums(String careersums) {
		this.careersums = careersums;
	}
	/**
	 * @return the polcampsums
	 */
	public String getPolcampsums() {
		return polcampsums;
	}
	/**
	 * @param polcampsums the polcampsums to set
	 */
	public void setPolcampsums(String polcampsums) {
		this.polcampsums = polcampsums;
	}
	/**
	 * @return the serverid
	 */
	public Long getServerid() {
		return serverid;
	}
	/**
	 * @param serverid the serverid to set
	 */
	public void setServerid(Long serverid) {
		this.serverid = serverid;
	}
	/**
	 * @return the statdate
	 */
	public Date getStatdate() {
		return statdate;
	}
	/**
	 * @param statdate the statdate to set
	 */
	public void setStatdate(Date statdate) {
		this.statdate = statdate;
	}
	/**
	 * @return the usernum
	 */
	public Long getUsernum() {
		return usernum;
	}
	/**
	 * @param usernum the usernum to set
	 */
	public void setUsernum(Long usernum) {
		this.usernum = usernum;
	}

   
}
