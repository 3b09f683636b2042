/*
 * Holds a phone model name and its eigenvalue string, filled from phonemodel entries by
 * ResourceManager.load.
 */
package com.brivavex.stat.sanguo.resource;

/**
 * 手机型号
 *
 */
public class PhoneModel {

	/**名称*/
	private String model ;
	
	/**特征值*/
	private String eigenvalue ;

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getEigenvalue() {
		return eigenvalue;
	}

	public void setEigenvalue(String eigenvalue) {
		this.eigenvalue = eigenvalue;
	}
}
