/*
 * Gives out the database connection that data access classes run their statements on.
 */
package com.brivavex.stat.sanguo.DAO;

import java.sql.Connection;

public interface BaseDao {
	
	public Connection getConnection() throws Exception;
}
