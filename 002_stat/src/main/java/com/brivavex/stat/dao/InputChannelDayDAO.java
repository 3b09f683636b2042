/*
 * Persists InputChannelDay rows and computes input totals over inclusive statdate ranges, using
 * the HibernateTemplate from HibernateDaoSupport. Aggregate queries go through figure, for HQL, or
 * sqlFigure, for native SQL. Both return a single Number and turn an empty or null result into 0,
 * so sums over empty ranges read as zero. Channel queries filter by both channelid and
 * channelitemid, and listChannelInput returns the matching entities in statdate order instead of
 * summing them. Basic persistence calls log and rethrow failures.
 */
package com.brivavex.stat.dao;

import com.brivavex.stat.model.InputChannelDay;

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
 * InputChannelDay entities.
 * 
 * @see com.brivavex.stat.model.InputChannelDay
 */

public class InputChannelDayDAO extends HibernateDaoSupport {
	private static final Log log = LogFactory.getLog(InputChannelDayDAO.class);

	public static final String tableName = "inputchannelday";
	/**
	 * Provides the HQL entity name for the count and the addEntity target when paging with native
	 * SQL.
	 */
	public static final Class pojoClass = InputChannelDay.class;

	/**
	 * Spring calls this after injection; the empty body adds nothing.
	 */
	protected void initDao() {
		// do nothing
	}

	public void save(InputChannelDay transientInstance) {
		log.debug("saving InputChannelDay instance");
		try {
			getHibernateTemplate().save(transientInstance);
			log.debug("save successful");
		} catch (RuntimeException re) {
			log.error("save failed", re);
			throw re;
		}
	}

	public void delete(InputChannelDay persistentInstance) {
		log.debug("deleting InputChannelDay instance");
		try {
			getHibernateTemplate().delete(persistentInstance);
			log.debug("delete successful");
		} catch (RuntimeException re) {
			log.error("delete failed", re);
			throw re;
		}
	}

	public InputChannelDay findById(Long id) {
		log.debug("getting InputChannelDay instance with id: " + id);
		try {
			// get returns null when no row has this id.
			InputChannelDay instance = (InputChannelDay) getHibernateTemplate()
					.get("com.brivavex.stat.model.InputChannelDay", id);
			return instance;
		} catch (RuntimeException re) {
			log.error("get failed", re);
			throw re;
		}
	}

	public List findByProperty(String propertyName, Object value) {
		log.debug("finding InputChannelDay instance with property: "
				+ propertyName + ", value: " + value);
		try {
			String queryString = "from InputChannelDay as model where model."
					+ propertyName + "= ?";
			// propertyName is concatenated into the HQL, so it must be a mapped property name;
			// only value is bound.
			return getHibernateTemplate().find(queryString, value);
		} catch (RuntimeException re) {
			log.error("find by property name failed", re);
			throw re;
		}
	}

	public List findAll() {
		log.debug("finding all InputChannelDay instances");
		try {
			String queryString = "from InputChannelDay";
			return getHibernateTemplate().find(queryString);
		} catch (RuntimeException re) {
			log.error("find all failed", re);
			throw re;
		}
	}

	public void attachDirty(InputChannelDay instance) {
		log.debug("attaching dirty InputChannelDay instance");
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
			String queryString = "select count(*) from " + pojoClass.getName();
			List result = getHibernateTemplate().find(queryString);
			if (result.size() <= 0)
				return 0;
			// The Number cast accepts Long or Integer, and intValue narrows the count to int.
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
						// The query has no order by, so page contents follow database order. start
						// 0 with length 10 gives at most the first 10 rows.
						String q = "select * from " + tableName;
						SQLQuery query = s.createSQLQuery(q);
						// Rows are mapped onto InputChannelDay rather than returned as column
						// arrays.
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
			List result = getHibernateTemplate().find(queryString, values);
			// A SQL sum over zero matching rows returns one null element, not an empty list. For
			// example, a date range with no rows gives a null sum, which becomes 0 here, so
			// getAllInput returns 0.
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
		// Unlike figure, this method does not catch or log failures, so template exceptions reach
		// the caller directly.
		List result = this.getHibernateTemplate().executeFind(
				new HibernateCallback() {
					public Object doInHibernate(Session s)
							throws HibernateException, SQLException {
						// Without addEntity, the list holds scalar values. The SQL must select a
						// single numeric column, because the first element is cast to Number.
						SQLQuery query = s.createSQLQuery(sql);
						for (int i = 0; i < values.length; i++) {
							// Hibernate 3 positional parameters are zero-based, so values[0] fills
							// the first ?.
							query.setParameter(i, values[i]);
						}
						return query.list();
					}
				});
		if (result.size() <= 0 || result.get(0) == null)
			return 0;
		return (Number) result.get(0);
	}

	public long getAllInput(Date startdate, Date enddate) {
		// Sums input over every channel between the two dates, both included. longValue turns
		// whatever numeric type sum returns into a long.
		return figure("select sum(input) from InputChannelDay where statdate between ? and ?", startdate, enddate).longValue();
	}

	public long getChannelInput(Date startdate, Date enddate, long channelid, long channelitemid) {
		// The values bind in the order startdate, enddate, channelid, channelitemid, matching the
		// placeholders.
		return figure("select sum(input) from InputChannelDay where statdate between ? and ? and channelid=? and channelitemid=?", startdate, enddate, channelid, channelitemid).longValue();
	}

	public List listChannelInput(Date startdate, Date enddate, long channelid, long channelitemid) {
		// Uses the same filter as getChannelInput but returns the entities themselves, sorted by
		// statdate ascending. There is no try/catch, so failures are not logged here.
		return getHibernateTemplate().find("from InputChannelDay where statdate between ? and ? and channelid=? and channelitemid=? order by statdate",
				new Object[] { startdate, enddate, channelid, channelitemid });
	}

	public static InputChannelDayDAO getFromApplicationContext(
			ApplicationContext ctx) {
		// The cast fails if the bean registered under this exact name has another type.
		return (InputChannelDayDAO) ctx.getBean("InputChannelDayDAO");
	}
}
