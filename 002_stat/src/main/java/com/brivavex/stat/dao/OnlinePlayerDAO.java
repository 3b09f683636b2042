/*
 * Stores OnlinePlayer samples and computes online-count statistics from them. Alongside the CRUD
 * and paging methods, online builds a native SQL query that sums onlinenum per stattime over the
 * matching rows and then takes max or avg of those sums. sqlFigure runs that query with positional
 * parameters and turns an empty or null result into 0. The getMaxOnlineNum and getAvgOnlineNum
 * overloads differ only in the where fragment and the values they pass, whose order must follow
 * the placeholders. batchAdd saves a list of samples in one session.
 */
package com.brivavex.stat.dao;

import com.brivavex.stat.model.OnlinePlayer;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.HibernateException;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.springframework.context.ApplicationContext;
import org.springframework.orm.hibernate3.HibernateCallback;
import org.springframework.orm.hibernate3.support.HibernateDaoSupport;

/**
 * A data access object (DAO) providing persistence and search support for
 * OnlinePlayer entities.
 * 
 * @see com.brivavex.stat.model.OnlinePlayer
 */

public class OnlinePlayerDAO extends HibernateDaoSupport {
	private static final Log log = LogFactory.getLog(OnlinePlayerDAO.class);

	/**
	 * Table named in the native SQL; the query in online relies on its onlinenum, stattime and
	 * serverid columns.
	 */
	public static final String tableName = "onlineplayer";
	public static final Class pojoClass = OnlinePlayer.class;

	protected void initDao() {
		// do nothing
	}

	public void save(OnlinePlayer transientInstance) {
		log.debug("saving OnlinePlayer instance");
		try {
			getHibernateTemplate().save(transientInstance);
			log.debug("save successful");
		} catch (RuntimeException re) {
			log.error("save failed", re);
			throw re;
		}
	}

	public void delete(OnlinePlayer persistentInstance) {
		log.debug("deleting OnlinePlayer instance");
		try {
			getHibernateTemplate().delete(persistentInstance);
			log.debug("delete successful");
		} catch (RuntimeException re) {
			log.error("delete failed", re);
			throw re;
		}
	}

	public OnlinePlayer findById(Long id) {
		log.debug("getting OnlinePlayer instance with id: " + id);
		try {
			// get returns null for an id with no row; the string must match the mapped entity
			// name.
			OnlinePlayer instance = (OnlinePlayer) getHibernateTemplate()
					.get("com.brivavex.stat.model.OnlinePlayer", id);
			return instance;
		} catch (RuntimeException re) {
			log.error("get failed", re);
			throw re;
		}
	}

	public List findByProperty(String propertyName, Object value) {
		log.debug("finding OnlinePlayer instance with property: "
				+ propertyName + ", value: " + value);
		try {
			// propertyName is pasted into the HQL text, so it has to be a mapped OnlinePlayer
			// property; only value is bound as a parameter.
			String queryString = "from OnlinePlayer as model where model."
					+ propertyName + "= ?";
			return getHibernateTemplate().find(queryString, value);
		} catch (RuntimeException re) {
			log.error("find by property name failed", re);
			throw re;
		}
	}

	public List findAll() {
		log.debug("finding all OnlinePlayer instances");
		try {
			String queryString = "from OnlinePlayer";
			return getHibernateTemplate().find(queryString);
		} catch (RuntimeException re) {
			log.error("find all failed", re);
			throw re;
		}
	}

	public void attachDirty(OnlinePlayer instance) {
		log.debug("attaching dirty OnlinePlayer instance");
		try {
			getHibernateTemplate().saveOrUpdate(instance);
			log.debug("attach successful");
		} catch (RuntimeException re) {
			log.error("attach failed", re);
			throw re;
		}
	}

	/**
	 * Hibernate 3 returns count(*) as a Long.
	 */
	public int getRowNum() {
		try {
			// The class's full name acts as the HQL entity name; an empty list gives 0, and
			// intValue narrows the count.
			String queryString = "select count(*) from " + pojoClass.getName();
			List result = getHibernateTemplate().find(queryString);
			if (result.size() <= 0)
				return 0;
			return ((Number) result.get(0)).intValue();
		} catch (RuntimeException re) {
			log.error("find by keyword failed", re);
			throw re;
		}
	}

	/**
	 * Native SQL paging: start is a zero-based offset and length is the maximum row count.
	 */
	public List findPageRows(final int start, final int length) {
		List result = this.getHibernateTemplate().executeFind(
				new HibernateCallback() {
					public Object doInHibernate(Session s)
							throws HibernateException, SQLException {
						// Without ORDER BY, page contents follow the database's row order; start 0
						// and length 50 give at most the first 50 rows.
						String q = "select * from " + tableName;
						SQLQuery query = s.createSQLQuery(q);
						query.addEntity(pojoClass);
						query.setFirstResult(start);
						query.setMaxResults(length);
						List list = query.list();
						return list;
					}

				});

		return result;
	}

	/**
	 * Runs an HQL count, sum or average and returns its single figure; a null result gives 0.
	 */
	protected Number figure(String queryString, Object... values) {
		try {
			// The varargs array is bound to the HQL placeholders in order, and a null aggregate,
			// such as sum over no rows, becomes 0.
			List result = getHibernateTemplate().find(queryString, values);
			// The 0 returned here is an Integer, while a found figure keeps the type the query
			// produced, so callers convert with intValue or floatValue rather than casting.
			if (result.size() <= 0 || result.get(0) == null)
				return 0;
			return (Number) result.get(0);
		} catch (RuntimeException re) {
			log.error("find figure failed", re);
			throw re;
		}
	}

	/**
	 * Same as figure, for native SQL that HQL cannot express (sub-selects in from).
	 */
	protected Number sqlFigure(final String sql, final Object... values) {
		List result = this.getHibernateTemplate().executeFind(
				new HibernateCallback() {
					public Object doInHibernate(Session s)
							throws HibernateException, SQLException {
						SQLQuery query = s.createSQLQuery(sql);
						// values[0] binds to the first ?, values[1] to the second and so on, so
						// the order of values must follow the placeholders in sql.
						for (int i = 0; i < values.length; i++) {
							query.setParameter(i, values[i]);
						}
						return query.list();
					}
				});
		// max or avg over no groups gives a single row holding null, which becomes 0 here.
		if (result.size() <= 0 || result.get(0) == null)
			return 0;
		return (Number) result.get(0);
	}

	public void batchAdd(final List<OnlinePlayer> list) {
		getHibernateTemplate().execute(new HibernateCallback() {
			public Object doInHibernate(Session s) throws HibernateException, SQLException {
				// All saves share this callback's one session; an exception from any save leaves
				// the loop and propagates out of execute.
				for (OnlinePlayer op : list) {
					s.save(op);
				}
				return null;
			}
		});
	}

	/**
	 * The highest (fn "max") or average (fn "avg") of the per-minute online totals matching
	 * where.
	 */
	protected Number online(String fn, String where, Object... values) {
		// Example: two servers at one stattime with onlinenum 30 and 50, and at the next stattime
		// with 40 and 20, give totals 80 and 60; max returns 80 and avg returns 70.
		return sqlFigure("select " + fn + "(total) from (select sum(onlinenum) total from " + tableName + " where " + where + " group by stattime) t", values);
	}

	public int getMaxOnlineNum(Date starttime, Date endtime) {
		// starttime and endtime fill the two placeholders of between, in that order.
		return online("max", "stattime between ? and ?", starttime, endtime).intValue();
	}

	public int getMaxOnlineNum(Date starttime, Date endtime, long serverid) {
		// serverid is passed third because its placeholder follows the two dates.
		return online("max", "stattime between ? and ? and serverid=?", starttime, endtime, serverid).intValue();
	}

	public int getMaxOnlineNum() {
		// "1=1" keeps the where clause valid with no condition, so every stattime of every server
		// counts and no parameters are bound.
		return online("max", "1=1").intValue();
	}

	public int getMaxOnlineNum(long serverid) {
		// With only serverid as the filter, each stattime total is that one server's count.
		return online("max", "serverid=?", serverid).intValue();
	}

	public float getAvgOnlineNum(Date starttime, Date endtime) {
		// avg can be fractional, so floatValue keeps a value such as 70.5 that the intValue of the
		// max variants would cut down.
		return online("avg", "stattime between ? and ?", starttime, endtime).floatValue();
	}

	public float getAvgOnlineNum(Date starttime, Date endtime, long serverid) {
		return online("avg", "stattime between ? and ? and serverid=?", starttime, endtime, serverid).floatValue();
	}

	public float getAvgOnlineNum() {
		return online("avg", "1=1").floatValue();
	}

	public float getAvgOnlineNum(long serverid) {
		return online("avg", "serverid=?", serverid).floatValue();
	}

	public static OnlinePlayerDAO getFromApplicationContext(
			ApplicationContext ctx) {
		// Looks up the bean registered as "OnlinePlayerDAO"; getBean throws if that id is absent,
		// and the cast fails if the bean is another type.
		return (OnlinePlayerDAO) ctx.getBean("OnlinePlayerDAO");
	}
}
