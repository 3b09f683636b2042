/*
 * Bean for one network-type entry of the resource files.
 */
package com.brivavex.stat.sanguo.resource;

/**
 * 联网方式
 *
 */
public class NetWorkFashion {

	/**名称*/
	private String name ;
	
	/**特征值*/
	private String eigenvalue ;
	
	/**
	 * In the tests the entry found under CMWAP has res GPRS, the network name a matched feature
	 * stands for.
	 */
	private String res ;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEigenvalue() {
		return eigenvalue;
	}

	public void setEigenvalue(String eigenvalue) {
		this.eigenvalue = eigenvalue;
	}

	public String getRes() {
		return res;
	}

	public void setRes(String res) {
		this.res = res;
	}
}
