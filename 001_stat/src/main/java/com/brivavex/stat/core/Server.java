/*
 * Holds the stat receiver's IP and port and builds from them the HTTP URL of the servlet that
 * receives the data.
 */
package com.brivavex.stat.core;

/**
 * 服务器: 统计数据接收端的地址
 */
public class Server {

	private String ip;
	private int port;

	public Server(String ip, int port) {
		this.ip = ip;
		this.port = port;
	}

	/**
	 * @return 接收数据的 servlet 地址
	 */
	public String getUrl() {
		return "http://" + ip + ":" + port + CoreConfigure.servletName;
	}

	public String toString() {
		return "Server [ip=" + ip + ", port=" + port + "]";
	}
}
