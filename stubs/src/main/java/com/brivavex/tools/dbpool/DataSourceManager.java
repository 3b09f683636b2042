package com.brivavex.tools.dbpool;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Properties;

import org.apache.commons.dbcp.BasicDataSource;

/**
 * Stand-in for the maker's connection pool manager: named pools of connections, handed on to
 * commons-dbcp. The pools are read from {@code dbpool.properties} on the classpath:
 * {@code <name>.url}, {@code <name>.user}, {@code <name>.password}; the pool without a name is {@code default}.
 */
public class DataSourceManager {

	private static DataSourceManager m_self;

	private final Properties settings = new Properties();
	private final HashMap<String, BasicDataSource> pools = new HashMap<String, BasicDataSource>();

	public static synchronized DataSourceManager getInstance() {
		if (m_self == null) {
			m_self = new DataSourceManager();
		}
		return m_self;
	}

	private DataSourceManager() {
		InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream("dbpool.properties");
		if (in == null) {
			in = DataSourceManager.class.getClassLoader().getResourceAsStream("dbpool.properties");
		}
		if (in == null) {
			throw new IllegalStateException("dbpool.properties not found on the classpath");
		}
		try {
			settings.load(in);
			in.close();
		} catch (IOException e) {
			throw new IllegalStateException("dbpool.properties unreadable", e);
		}
	}

	public Connection getConnection() throws SQLException {
		return getConnection("default");
	}

	public synchronized Connection getConnection(String name) throws SQLException {
		BasicDataSource ds = pools.get(name);
		if (ds == null) {
			String url = settings.getProperty(name + ".url");
			if (url == null) {
				throw new SQLException("no pool named " + name + " in dbpool.properties");
			}
			ds = new BasicDataSource();
			ds.setDriverClassName(settings.getProperty(name + ".driver", "org.mariadb.jdbc.Driver"));
			ds.setUrl(url);
			ds.setUsername(settings.getProperty(name + ".user"));
			ds.setPassword(settings.getProperty(name + ".password"));
			pools.put(name, ds);
		}
		return ds.getConnection();
	}
}
