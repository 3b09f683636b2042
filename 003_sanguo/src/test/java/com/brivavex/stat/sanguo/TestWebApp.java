package com.brivavex.stat.sanguo;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * The war (src/main/webapp with its web.xml and Spring context) on Jetty at 127.0.0.1:28031,
 * classes from the test classpath.
 */
public class TestWebApp {

	public static final String URL = "http://127.0.0.1:28031";

	private static Server server;

	public static synchronized void start() throws Exception {
		if (server == null) {
			server = new Server(new java.net.InetSocketAddress("127.0.0.1", 28031));
			WebAppContext ctx = new WebAppContext("src/main/webapp", "/");
			ctx.setParentLoaderPriority(true);
			ctx.setThrowUnavailableOnStartupException(true);
			server.setHandler(ctx);
			server.start();
		}
	}

	public static synchronized void stop() throws Exception {
		if (server != null) {
			server.stop();
			server = null;
		}
	}
}
