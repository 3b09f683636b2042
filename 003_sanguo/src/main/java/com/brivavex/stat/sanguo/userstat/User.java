/*
 * Holds one tracked visitor's record, keyed by a cookie id and tagged with a funnel step code. The
 * record is filled either from a database row by load or from JSON decoded by UserStatManager. The
 * nested Step enum maps each funnel stage to the int stored in step, and the static getStep(int)
 * maps a stored code back to its constant.
 */
package com.brivavex.stat.sanguo.userstat;

import java.sql.ResultSet;
import java.sql.SQLException;

public class User {
	private String cookieId;
	private long createDateTime;
	private long updateDateTime;
	private String channel;
	private String ua;
	private String ha;
	/**
	 * Holds the int code of a Step constant; neither load nor setStep checks that the value
	 * matches one, so a record can carry a code that getStep(int) rejects.
	 */
	private int step;
	private String userName;
	private String passWord;
	private String ip;
	private String model;
	private String manufacturer;
	private String browser;
	/**
	 * Filled from the P_DEVICE column by load, next to deivce, which comes from DEVICE.
	 */
	private String pDeivce;
	private String imei;
	private String imsi;
	private String phoneNo;
	private String deivce;
	private String networkFashion;
	private String area;//地域
	
	/**
	 * Codes are not contiguous: 3 has no constant, so the numbers can't be used as indexes. The
	 * managers compare codes by size, e.g. UserStatManager.getUser only falls back to username
	 * lookup for codes above 4.
	 */
	public enum Step{
		访问主页(1),
		访问注册页(2),
		访问服务器列表页(4),
		创建角色A(5),
		开始加载(6),
		加载完毕(7),
		创建角色B(8);
		
		private final int step;
		private Step(int step){
			this.step = step;
		}
		public int getStep() {
			return step;
		}
	}
	
	/**
	 * Copies one result-set row. The ID column fills cookieId and DEVICE fills deivce. Per JDBC, a
	 * SQL NULL in a numeric column is read as 0. A SQLException is thrown on as a RuntimeException,
	 * so no partly loaded object is returned.
	 */
	public void load(ResultSet rs){
		try {
			this.cookieId = rs.getString("ID");
			this.createDateTime = rs.getLong("CREATE_DATE_TIME");
			this.channel = rs.getString("CHANNEL");
			this.ua = rs.getString("UA");
			this.ha = rs.getString("HA");
			this.step = rs.getInt("STEP");
			this.userName = rs.getString("USER_NAME");
			this.passWord = rs.getString("PASS_WORD");
			this.updateDateTime = rs.getLong("UPDATE_DATE_TIME");
			this.ip = rs.getString("IP");
			this.deivce = rs.getString("DEVICE");
			this.networkFashion = rs.getString("NETWORK_FASHION");
			this.area = rs.getString("AREA");
			this.model = rs.getString("MODEL");
			this.manufacturer= rs.getString("MANUFACTURER");
			this.browser= rs.getString("BROWSER");
			this.pDeivce= rs.getString("P_DEVICE");
			this.imei = rs.getString("IMEI");
			this.imsi = rs.getString("IMSI");
			this.phoneNo = rs.getString("PHONE_NO");
			
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
		
	}
	
	
	public String getPhoneNo() {
		return phoneNo;
	}



	public void setPhoneNo(String phoneNo) {
		this.phoneNo = phoneNo;
	}



	public String getImei() {
		return imei;
	}



	public void setImei(String imei) {
		this.imei = imei;
	}



	public String getImsi() {
		return imsi;
	}



	public void setImsi(String imsi) {
		this.imsi = imsi;
	}



	public String getCookieId() {
		return cookieId;
	}



	public void setCookieId(String cookieId) {
		this.cookieId = cookieId;
	}



	public long getCreateDateTime() {
		return createDateTime;
	}



	public void setCreateDateTime(long createDateTime) {
		this.createDateTime = createDateTime;
	}



	public String getChannel() {
		return channel;
	}



	public void setChannel(String channel) {
		this.channel = channel;
	}



	public String getUa() {
		return ua;
	}



	public void setUa(String ua) {
		this.ua = ua;
	}



	public int getStep() {
		return step;
	}



	/**
	 * Accepts any int without validation; callers passing a raw code should keep it within the
	 * Step codes if getStep(int) will be used on it later.
	 */
	public void setStep(int step) {
		this.step = step;
	}



	public String getHa() {
		return ha;
	}



	public void setHa(String ha) {
		this.ha = ha;
	}



	public String getUserName() {
		return userName;
	}



	public void setUserName(String userName) {
		this.userName = userName;
	}



	public String getPassWord() {
		return passWord;
	}



	public void setPassWord(String passWord) {
		this.passWord = passWord;
	}



	public String getIp() {
		return ip;
	}



	public void setIp(String ip) {
		this.ip = ip;
	}



	public String getModel() {
		return model;
	}



	public void setModel(String model) {
		this.model = model;
	}



	public String getManufacturer() {
		return manufacturer;
	}



	public void setManufacturer(String manufacturer) {
		this.manufacturer = manufacturer;
	}



	public String getBrowser() {
		return browser;
	}



	public void setBrowser(String browser) {
		this.browser = browser;
	}



	public String getpDeivce() {
		return pDeivce;
	}



	public void setpDeivce(String pDeivce) {
		this.pDeivce = pDeivce;
	}



	public String getDeivce() {
		return deivce;
	}



	public void setDeivce(String deivce) {
		this.deivce = deivce;
	}



	public String getNetworkFashion() {
		return networkFashion;
	}



	public void setNetworkFashion(String networkFashion) {
		this.networkFashion = networkFashion;
	}



	public String getArea() {
		return area;
	}



	public void setArea(String area) {
		this.area = area;
	}

	/**
	 * Linear scan over Step.values(), returning the constant whose code equals type, e.g. 5 gives
	 * 创建角色A and 8 gives 创建角色B. A code with no constant, such as 0 or 3, throws
	 * IllegalStateException with no message instead of returning null.
	 */
	public static Step getStep(int type) {
		for(Step step : Step.values()){
			if(step.getStep() == type){
				return step;
			}
		}
		throw new IllegalStateException();
	}


	public long getUpdateDateTime() {
		return updateDateTime;
	}
	public void setUpdateDateTime(long updateDateTime) {
		this.updateDateTime = updateDateTime;
	}
}
