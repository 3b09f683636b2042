/*
 * Holds a browser name and its eigenvalue string, one per browser entry read by
 * ResourceManager.load.
 */
package com.brivavex.stat.sanguo.resource;

/**
 * 浏览器版本
 *
 */
public class Browser {

	/**名称*/
	private String browserName ;
	
	/**特征值*/
	private String eigenvalue ;

	public String getBrowserName() {
		return browserName;
	}

	public void setBrowserName(String browserName) {
		this.browserName = browserName;
	}

	public String getEigenvalue() {
		return eigenvalue;
	}

	public void setEigenvalue(String eigenvalue) {
		this.eigenvalue = eigenvalue;
	}
}
