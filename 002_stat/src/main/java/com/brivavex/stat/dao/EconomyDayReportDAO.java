/*
 * Stores, loads and queries EconomyDayReport rows through the HibernateTemplate that
 * HibernateDaoSupport provides, so a session factory must be set on this bean before any method
 * runs. Each write or lookup makes one template call, logs any failure and rethrows the same
 * RuntimeException, so callers still see every error. HQL strings name the mapped entity, while
 * paging and date-range queries name the table economy_day_report and turn rows back into objects
 * with pojoClass. Date-range filtering is handed to DaoQueries.findRows together with that table
 * and class.
 */
package com.brivavex.stat.dao;

import com.brivavex.stat.model.EconomyDayReport;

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
 * EconomyDayReport entities.
 * 
 * @see com.brivavex.stat.model.EconomyDayReport
 */

public class EconomyDayReportDAO extends HibernateDaoSupport {
	private static final Log log = LogFactory.getLog(EconomyDayReportDAO.class);
	// property constants

	public static final String tableName = "economy_day_report";
	/**
	 * getRowNum uses this class's fully qualified name as the HQL entity name, and the native SQL
	 * queries use it to map rows back to objects.
	 */
	public static final Class pojoClass = EconomyDayReport.class;

	/**
	 * Spring runs this hook after the bean's properties are set; the empty body adds no checks of
	 * its own.
	 */
	protected void initDao() {
		// do nothing
	}

	public void save(EconomyDayReport transientInstance) {
		log.debug("saving EconomyDayReport instance");
		try {
			getHibernateTemplate().save(transientInstance);
			log.debug("save successful");
		} catch (RuntimeException re) {
			log.error("save failed", re);
			throw re;
		}
	}

	public void delete(EconomyDayReport persistentInstance) {
		log.debug("deleting EconomyDayReport instance");
		try {
			getHibernateTemplate().delete(persistentInstance);
			log.debug("delete successful");
		} catch (RuntimeException re) {
			log.error("delete failed", re);
			throw re;
		}
	}

	public EconomyDayReport findById(Long id) {
		log.debug("getting EconomyDayReport instance with id: " + id);
		try {
			// get returns null rather than throwing when no row has this id, so callers must test
			// the result.
			EconomyDayReport instance = (EconomyDayReport) getHibernateTemplate()
					.get("com.brivavex.stat.model.EconomyDayReport", id);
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
		log.debug("finding EconomyDayReport instance with property: "
				+ propertyName + ", value: " + value);
		try {
			String queryString = "from EconomyDayReport as model where model."
					+ propertyName + "= ?";
			return getHibernateTemplate().find(queryString, value);
		} catch (RuntimeException re) {
			log.error("find by property name failed", re);
			throw re;
		}
	}

	public List findAll() {
		log.debug("finding all EconomyDayReport instances");
		try {
			String queryString = "from EconomyDayReport";
			return getHibernateTemplate().find(queryString);
		} catch (RuntimeException re) {
			log.error("find all failed", re);
			throw re;
		}
	}

	/**
	 * saveOrUpdate inserts a transient instance and updates a detached one.
	 */
	public void attachDirty(EconomyDayReport instance) {
		log.debug("attaching dirty EconomyDayReport instance");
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
			// HQL accepts the fully qualified class name, so this counts every mapped
			// EconomyDayReport row.
			String queryString = "select count(*) from " + pojoClass.getName();
			List result = getHibernateTemplate().find(queryString);
			if (result.size() <= 0)
				return 0;
			// count(*) yields a single row. Casting to Number works whether the value comes back
			// as Long or Integer, and intValue narrows it to int.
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
						// The query has no order by, so the rows that fall in a page follow the
						// database's own order. For example, start 20 and length 10 give at most
						// the 21st through 30th rows.
						String q = "select * from " + tableName;
						SQLQuery query = s.createSQLQuery(q);
						// addEntity maps each row's columns onto EconomyDayReport, so the list
						// holds entities rather than Object arrays.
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
		// The where fragment and values pass through unchanged, so the values must follow the
		// order of the ? placeholders.
		return DaoQueries.findRows(getHibernateTemplate(), tableName, pojoClass, where, values);
	}

	/**
	 * BETWEEN includes both ends; only the date part of start and end is used.
	 */
	public List findPageRows(Date start, Date end) {
		return findRows("statday between ? and ?", start, end);
	}

	/**
	 * Applies the same inclusive date range to one server only. server fills the first
	 * placeholder, ahead of the two dates.
	 */
	public List findPageRows(long server, Date start, Date end) {
		return findRows("serverid=? and statday between ? and ?", server, start, end);
	}

	public static EconomyDayReportDAO getFromApplicationContext(
			ApplicationContext ctx) {
		// The bean must be registered under exactly this name, and the cast fails if that bean has
		// another type.
		return (EconomyDayReportDAO) ctx.getBean("EconomyDayReportDAO");
	}
}
