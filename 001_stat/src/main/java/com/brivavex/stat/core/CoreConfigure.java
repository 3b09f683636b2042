/*
 * Shares the request path "/stat" as an interface constant, which DataManager inherits by
 * implementing it.
 */
package com.brivavex.stat.core;

public interface CoreConfigure {

	/**
	 * http请求的 servlestName
	 */
	public static final String servletName = "/stat";
}
