/*
 * Holds a platform name and its eigenvalue string, created for each platform entry in
 * ResourceManager.load.
 */
package com.brivavex.stat.sanguo.resource;

/**
 * 平台
 *
 */
public class Platform {
	
	/**名称*/
	private String platform ;
	
	/**特征值*/
	private String eigenvalue ;

	public String getPlatform() {
		return platform;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public String getEigenvalue() {
		return eigenvalue;
	}

	public void setEigenvalue(String eigenvalue) {
		this.eigenvalue = eigenvalue;
	}
}
