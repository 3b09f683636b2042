/*
 * Persists and queries EconomyWeekReport rows through the HibernateTemplate inherited from
 * HibernateDaoSupport, which must have a session factory set first. Basic operations each make one
 * template call, log any failure and rethrow it. Week-range queries filter the integer statweek
 * column, optionally narrowed to one serverid, by handing economy_week_report, pojoClass, a where
 * fragment and bound values to DaoQueries.findRows. Paging runs native SQL against the same table
 * and maps rows onto the entity.
 */
package com.brivavex.stat.dao;

import com.brivavex.stat.model.EconomyWeekReport;

import java.sql.SQLException;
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
 * EconomyWeekReport entities.
 * 
 * @see com.brivavex.stat.model.EconomyWeekReport
 */

public class EconomyWeekReportDAO extends HibernateDaoSupport {
	private static final Log log = LogFactory.getLog(EconomyWeekReportDAO.class);
	// property constants

	public static final String tableName = "economy_week_report";
	/**
	 * Used by name in the HQL count and passed to addEntity so native rows become
	 * EconomyWeekReport objects.
	 */
	public static final Class pojoClass = EconomyWeekReport.class;

	/**
	 * Spring's post-injection hook; leaving it empty means the DAO needs nothing beyond its
	 * session factory.
	 */
	protected void initDao() {
		// do nothing
	}

	public void save(EconomyWeekReport transientInstance) {
		log.debug("saving EconomyWeekReport instance");
		try {
			getHibernateTemplate().save(transientInstance);
			log.debug("save successful");
		} catch (RuntimeException re) {
			log.error("save failed", re);
			throw re;
		}
	}

	public void delete(EconomyWeekReport persistentInstance) {
		log.debug("deleting EconomyWeekReport instance");
		try {
			getHibernateTemplate().delete(persistentInstance);
			log.debug("delete successful");
		} catch (RuntimeException re) {
			log.error("delete failed", re);
			throw re;
		}
	}

	public EconomyWeekReport findById(Long id) {
		log.debug("getting EconomyWeekReport instance with id: " + id);
		try {
			// get yields null when no row matches the id.
			EconomyWeekReport instance = (EconomyWeekReport) getHibernateTemplate()
					.get("com.brivavex.stat.model.EconomyWeekReport", id);
			return instance;
		} catch (RuntimeException re) {
			log.error("get failed", re);
			throw re;
		}
	}

	/**
	 * propertyName is concatenated into the HQL, so it must be a mapped property name such as the
	 * constants above. Only value is bound as a parameter.
	 */
	public List findByProperty(String propertyName, Object value) {
		log.debug("finding EconomyWeekReport instance with property: "
				+ propertyName + ", value: " + value);
		try {
			String queryString = "from EconomyWeekReport as model where model."
					+ propertyName + "= ?";
			return getHibernateTemplate().find(queryString, value);
		} catch (RuntimeException re) {
			log.error("find by property name failed", re);
			throw re;
		}
	}

	public List findAll() {
		log.debug("finding all EconomyWeekReport instances");
		try {
			String queryString = "from EconomyWeekReport";
			return getHibernateTemplate().find(queryString);
		} catch (RuntimeException re) {
			log.error("find all failed", re);
			throw re;
		}
	}

	/**
	 * saveOrUpdate inserts a transient instance and updates a detached one.
	 */
	public void attachDirty(EconomyWeekReport instance) {
		log.debug("attaching dirty EconomyWeekReport instance");
		try {
			getHibernateTemplate().saveOrUpdate(instance);
			log.debug("attach successful");
		} catch (RuntimeException re) {
			log.error("attach failed", re);
			throw re;
		}
	}

	public int getRowNum() {
		try {
			// The fully qualified class name acts as the HQL entity name.
			String queryString = "select count(*) from " + pojoClass.getName();
			List result = getHibernateTemplate().find(queryString);
			if (result.size() <= 0)
				return 0;
			// A single count row comes back. The Number cast accepts Long or Integer, and intValue
			// narrows the value to int.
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
						// The query has no order by clause, so the rows in each page depend on the
						// database's order. start 10 with length 5 gives at most the 11th through
						// 15th rows.
						String q = "select * from " + tableName;
						SQLQuery query = s.createSQLQuery(q);
						// Maps every returned row onto EconomyWeekReport instead of returning
						// Object arrays.
						query.addEntity(pojoClass);
						query.setFirstResult(start);
						query.setMaxResults(length);
						List list = query.list();
						return list;
					}

				});

		return result;
	}

	private List findRows(String where, Object... values) {
		// Positional binding: each value fills the next ? in the where fragment.
		return DaoQueries.findRows(getHibernateTemplate(), tableName, pojoClass, where, values);
	}

	/**
	 * Rows of one server whose statweek (yyyyww) lies between startweek and endweek, both included.
	 */
	public List findPageRowsByStatweek(long serverid, int startweek, int endweek) {
		// Plain integer comparison works because the year fills the leading digits, so week 1 of a
		// later year is always larger than any week of an earlier year.
		return findRows("serverid=? and statweek between ? and ?", serverid, startweek, endweek);
	}

	public List findPageRowsByStatweek(int startweek, int endweek) {
		// Uses the same inclusive week range as above, without a server filter.
		return findRows("statweek between ? and ?", startweek, endweek);
	}

	public static EconomyWeekReportDAO getFromApplicationContext(
			ApplicationContext ctx) {
		// The bean name must match the Spring configuration exactly, and the cast fails on a bean
		// of another type.
		return (EconomyWeekReportDAO) ctx.getBean("EconomyWeekReportDAO");
	}
}
