/*
 * Holds one row of a user's progress log: the client, its device and network details, and the step
 * it reached. load fills every field from the current row of a JDBC ResultSet by column name, and
 * the getters and setters expose those fields. The step is kept as a plain int code. The nested
 * Step enum gives 21 named steps, numbered 1 to 21 in declaration order, and the static
 * getStep(int) turns a stored code back into its constant.
 */
package com.brivavex.stat.sanguo.newuserstat;

import java.sql.ResultSet;
import java.sql.SQLException;

public class UserStep {

	/**
	 * Each constant carries a fixed int code matching the STEP column, running from 1 to 21 in
	 * declaration order. A new constant needs its own unused code, because getStep(int) returns
	 * the first constant whose code matches.
	 */
	public enum Step {
		检查联网(1),
		检查更新(2),
		检查更新完成(3),
		进入注册(4),
		进入登录(5),
		切换到注册(6),
		切换到登录(7),
		发起注册请求(8),
		发起登录请求(9),
		注册失败(10),
		登录失败(11),
		注册成功(12),
		登录成功(13),
		进入服务器列表(14),
		开始加载(15),
		加载完毕(16),
		进入创建角色页(17),
		提交创建角色请求(18),
		创建角色成功(19),
		创建角色失败(20),
		进入游戏(21);
		/**
		 * The code stored in the STEP column and compared by UserStep.getStep(int).
		 */
		private final int step;
		Step(int step){
			this.step = step;
		}
		public int getStep(){
			return this.step;
		}
	}
	private String uuid;
	/**
	 * Taken with getLong from CREATE_DATE_TIME as a raw number; nothing in this class converts it
	 * to a date.
	 */
	private long createDateTime;
	private String channel ;
	private String ua;
	private String ha;
	/**
	 * Holds the raw step code, not the enum. A row whose STEP column is NULL loads as 0, which
	 * getStep(int) rejects.
	 */
	private int step;
	private String userName;
	private String passWord;
	private String ip;
	private String deivce;
	private String networkFashion;
	private String area;
	private String model;
	private String manufacturer;
	private String browser;
	private String pDeivce;
	private String imei;
	private String imsi;
	private String phoneNo;
	private String version;
	private int isUpdate;
	private String androidID;
	private int type;
	private String server;
	private int hPage;
	
	/**
	 * Leaves every field at its default, null or 0, until load or the setters fill it.
	 */
	public UserStep() {
		
	}
	
	
	/**
	 * Reads the current row by column name. A SQLException is thrown on as a RuntimeException, so
	 * no partly loaded object is returned. JDBC gives 0 for SQL NULL in the int and long columns.
	 */
	public void load(ResultSet rs) {
		try {
			uuid = rs.getString("ID");
			createDateTime =rs.getLong("CREATE_DATE_TIME");
			channel = rs.getString("CHANNEL");
			ua = rs.getString("UA");
			ha = rs.getString("HA");
			step = rs.getInt("STEP");
			userName = rs.getString("USER_NAME");
			passWord = rs.getString("PASS_WORD");
			ip = rs.getString("IP");
			// The DEVICE column goes into deivce and P_DEVICE into pDeivce, and the getter and
			// setter names follow those field spellings.
			deivce = rs.getString("DEVICE");
			networkFashion = rs.getString("NETWORK_FASHION");
			area = rs.getString("AREA");
			model = rs.getString("MODEL");
			manufacturer = rs.getString("MANUFACTURER");
			browser = rs.getString("BROWSER");
			pDeivce = rs.getString("P_DEVICE");
			imei = rs.getString("IMEI");
			imsi = rs.getString("IMSI");
			phoneNo = rs.getString("PHONE_NO");
			version = rs.getString("VERSION");
			isUpdate = rs.getInt("IS_UPDATE");
			androidID = rs.getString("ANDROID_ID");
			type = rs.getInt("TYPE");
			server = rs.getString("SERVER");
			hPage = rs.getInt("H_PAGE");
			
		}catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}
	
	
	public String getPhoneNo() {
		return phoneNo;
	}


	public  int gethPage() {
		return hPage;
	}


	public void sethPage( int hPage) {
		this.hPage = hPage;
	}


	public String getAndroidID() {
		return androidID;
	}


	public void setAndroidID(String androidID) {
		this.androidID = androidID;
	}


	public String getServer() {
		return server;
	}


	public void setServer(String server) {
		this.server = server;
	}


	public int getType() {
		return type;
	}


	public void setType(int type) {
		this.type = type;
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


	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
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
	 * Linear scan over Step.values(). For example, getStep(3) returns the third constant. No
	 * constant has code 0 or a code above 21, so such values throw IllegalStateException with no
	 * message instead of returning null.
	 */
	public static Step getStep(int type) {
		for (Step s : Step.values()) {
			if(s.getStep() == type)
				return s;
		}
		throw new IllegalStateException();
	}


	public String getVersion() {
		return version;
	}


	public void setVersion(String version) {
		this.version = version;
	}


	public int getIsUpdate() {
		return isUpdate;
	}


	public void setIsUpdate(int isUpdate) {
		this.isUpdate = isUpdate;
	}
	
}
