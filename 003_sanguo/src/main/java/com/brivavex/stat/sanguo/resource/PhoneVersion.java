/*
 * Holds a phone version name and its eigenvalue string, built from phoneversion entries in
 * ResourceManager.load.
 */
package com.brivavex.stat.sanguo.resource;

public class PhoneVersion {

	/**名称*/
	private String phoneversion ;
	
	/**特征值*/
	private String eigenvalue ;

	public String getPhoneversion() {
		return phoneversion;
	}

	public void setPhoneversion(String phoneversion) {
		this.phoneversion = phoneversion;
	}

	public String getEigenvalue() {
		return eigenvalue;
	}

	public void setEigenvalue(String eigenvalue) {
		this.eigenvalue = eigenvalue;
	}
}
