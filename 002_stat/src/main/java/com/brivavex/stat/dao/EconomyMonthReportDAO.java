/*
 * Persists and queries EconomyMonthReport rows through HibernateDaoSupport's template, which needs
 * a session factory before any call. Single-entity operations wrap one template call each, log
 * failures and rethrow them unchanged. Month-range queries compare the integer statmonth column
 * and pass the table name economy_month_report, pojoClass and the bound values to
 * DaoQueries.findRows. Paging runs native SQL on the same table and maps rows back onto the entity
 * class.
 */
package com.brivavex.stat.dao;

import com.brivavex.stat.model.EconomyMonthReport;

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
 * EconomyMonthReport entities.
 * 
 * @see com.brivavex.stat.model.EconomyMonthReport
 */

public class EconomyMonthReportDAO extends HibernateDaoSupport {
	private static final Log log = LogFactory.getLog(EconomyMonthReportDAO.class);
	// property constants

	public static final String tableName = "economy_month_report";
	/**
	 * The HQL row count uses this class's name, and native SQL paging passes it to addEntity so
	 * that rows come back as EconomyMonthReport objects.
	 */
	public static final Class pojoClass = EconomyMonthReport.class;

	/**
	 * Spring calls this after property injection; the empty body means no extra setup is needed.
	 */
	protected void initDao() {
		// do nothing
	}

	public void save(EconomyMonthReport transientInstance) {
		log.debug("saving EconomyMonthReport instance");
		try {
			getHibernateTemplate().save(transientInstance);
			log.debug("save successful");
		} catch (RuntimeException re) {
			log.error("save failed", re);
			throw re;
		}
	}

	public void delete(EconomyMonthReport persistentInstance) {
		log.debug("deleting EconomyMonthReport instance");
		try {
			getHibernateTemplate().delete(persistentInstance);
			log.debug("delete successful");
		} catch (RuntimeException re) {
			log.error("delete failed", re);
			throw re;
		}
	}

	public EconomyMonthReport findById(Long id) {
		log.debug("getting EconomyMonthReport instance with id: " + id);
		try {
			// Returns null, not an exception, when no row has this id.
			EconomyMonthReport instance = (EconomyMonthReport) getHibernateTemplate()
					.get("com.brivavex.stat.model.EconomyMonthReport", id);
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
		log.debug("finding EconomyMonthReport instance with property: "
				+ propertyName + ", value: " + value);
		try {
			String queryString = "from EconomyMonthReport as model where model."
					+ propertyName + "= ?";
			return getHibernateTemplate().find(queryString, value);
		} catch (RuntimeException re) {
			log.error("find by property name failed", re);
			throw re;
		}
	}

	public List findAll() {
		log.debug("finding all EconomyMonthReport instances");
		try {
			String queryString = "from EconomyMonthReport";
			return getHibernateTemplate().find(queryString);
		} catch (RuntimeException re) {
			log.error("find all failed", re);
			throw re;
		}
	}

	/**
	 * saveOrUpdate inserts a transient instance and updates a detached one.
	 */
	public void attachDirty(EconomyMonthReport instance) {
		log.debug("attaching dirty EconomyMonthReport instance");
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
			// The fully qualified class name serves as the HQL entity name for the count.
			String queryString = "select count(*) from " + pojoClass.getName();
			List result = getHibernateTemplate().find(queryString);
			if (result.size() <= 0)
				return 0;
			// The count is cast through Number so that either Long or Integer results work, and
			// intValue narrows it to int.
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
						// With no order by, the contents of a page depend on database row order.
						// start 0 with length 50 returns at most the first 50 rows.
						String q = "select * from " + tableName;
						SQLQuery query = s.createSQLQuery(q);
						// Without addEntity, the list would hold raw column arrays instead of
						// entities.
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
		// The values are bound positionally, so their order must match the ? marks in the where
		// fragment.
		return DaoQueries.findRows(getHibernateTemplate(), tableName, pojoClass, where, values);
	}

	/**
	 * Rows of one server whose statmonth (yyyyMM) lies between startmonth and endmonth, both included.
	 */
	public List findPageRowsByStatmonth(long serverid, int startmonth, int endmonth) {
		// Comparing the plain integers works because yyyyMM values sort in calendar order: the
		// year fills the leading digits, so any month of a later year is larger.
		return findRows("serverid=? and statmonth between ? and ?", serverid, startmonth, endmonth);
	}

	public List findPageRowsByStatmonth(int startmonth, int endmonth) {
		// Returns the same inclusive month range as the three-argument overload, but across all
		// servers.
		return findRows("statmonth between ? and ?", startmonth, endmonth);
	}

	public static EconomyMonthReportDAO getFromApplicationContext(
			ApplicationContext ctx) {
		// Looks up the bean by this exact name. The cast fails if the bean registered under it is
		// of another type.
		return (EconomyMonthReportDAO) ctx.getBean("EconomyMonthReportDAO");
	}
}
