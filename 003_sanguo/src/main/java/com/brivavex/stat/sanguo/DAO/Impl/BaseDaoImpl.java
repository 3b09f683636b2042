package com.brivavex.stat.sanguo.DAO.Impl;

import com.brivavex.stat.sanguo.DAO.BaseDao;
import com.brivavex.tools.dbpool.DataSourceManager;

import java.sql.Connection;

public class BaseDaoImpl implements BaseDao{

	Connection conn = null;
	
	public Connection getConnection() throws Exception{

		// Reuses the cached connection and opens a new one only when none exists yet or it has
		// been closed.
		if(conn == null || conn.isClosed()){
			conn = DataSourceManager.getInstance().getConnection();
		}
		return conn;
	}
}
