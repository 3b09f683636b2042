package com.brivavex.stat.sanguo.DAO.Impl;

import com.brivavex.stat.sanguo.DAO.BaseDao;
import com.brivavex.tools.dbpool.DataSourceManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class BaseDaoImpl implements BaseDao{
	protected static Log log = LogFactory.getLog(BaseDaoImpl.class.getName());

	Connection conn = null;
	
	public synchronized Connection getConnection() throws Exception{

		// Reuses the cached connection and opens a new one only when none exists yet or it has
		// been closed.
		if(conn == null || conn.isClosed()){
			conn = DataSourceManager.getInstance().getConnection();
		}
		return conn;
	}

	/** Maps the current row of a result set. */
	protected interface Row<T> {
		T map(ResultSet rs) throws SQLException;
	}

	private PreparedStatement prepare(String sql, int keys, Object... args) throws Exception {
		PreparedStatement ps = getConnection().prepareStatement(sql, keys);
		for (int i = 0; i < args.length; i++) {
			ps.setObject(i + 1, args[i]);
		}
		return ps;
	}

	/** Runs an insert and gives the key it generated (0 if none). */
	protected long insert(String sql, Object... args) {
		try (PreparedStatement ps = prepare(sql, Statement.RETURN_GENERATED_KEYS, args)) {
			ps.executeUpdate();
			ResultSet rs = ps.getGeneratedKeys();
			return rs.next() ? rs.getLong(1) : 0;
		} catch (Exception e) {
			log.error("[insert] [" + sql + "]", e);
			throw new RuntimeException(e);
		}
	}

	/** Runs an update or delete and gives the number of rows it changed. */
	protected int update(String sql, Object... args) {
		try (PreparedStatement ps = prepare(sql, Statement.NO_GENERATED_KEYS, args)) {
			return ps.executeUpdate();
		} catch (Exception e) {
			log.error("[update] [" + sql + "]", e);
			throw new RuntimeException(e);
		}
	}

	protected <T> List<T> query(String sql, Row<T> row, Object... args) {
		try (PreparedStatement ps = prepare(sql, Statement.NO_GENERATED_KEYS, args)) {
			ResultSet rs = ps.executeQuery();
			List<T> list = new ArrayList<T>();
			while (rs.next()) {
				list.add(row.map(rs));
			}
			return list;
		} catch (Exception e) {
			log.error("[query] [" + sql + "]", e);
			throw new RuntimeException(e);
		}
	}

	/** The first row; null if there is none. */
	protected <T> T first(String sql, Row<T> row, Object... args) {
		List<T> list = query(sql, row, args);
		return list.isEmpty() ? null : list.get(0);
	}

	/** Rows as arrays of their column values. */
	protected List<Object[]> rows(String sql, Object... args) {
		return query(sql, rs -> {
			Object[] r = new Object[rs.getMetaData().getColumnCount()];
			for (int i = 0; i < r.length; i++) {
				r[i] = rs.getObject(i + 1);
			}
			return r;
		}, args);
	}

	protected static java.sql.Timestamp time(java.util.Date d) {
		return d == null ? null : new java.sql.Timestamp(d.getTime());
	}

	/** The calendar day (default time zone) of the time, for DATE columns. */
	protected static java.sql.Date day(java.util.Date d) {
		return d == null ? null : new java.sql.Date(d.getTime());
	}
}
