/*
 * Reads and writes NewUserReport rows through Spring's Hibernate support. The CRUD methods and
 * getRowNum go through HibernateTemplate with the mapped entity. The paging and date-range finders
 * run native SQL on the newuserreport table and map each row back to NewUserReport with addEntity.
 * Every template call needs the SessionFactory that Spring gives HibernateDaoSupport before first
 * use, and callers get the configured bean through getFromApplicationContext. Write and lookup
 * methods log a failure and rethrow the same RuntimeException, so callers still see it.
 */
package com.brivavex.stat.dao;

import com.brivavex.stat.model.NewUserReport;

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
 * NewUserReport entities.
 * 
 * @see com.brivavex.stat.model.NewUserReport
 */

public class NewUserReportDAO extends HibernateDaoSupport {
	private static final Log log = LogFactory.getLog(NewUserReportDAO.class);

	/**
	 * Table name used only by the native SQL finders; the HQL queries here name the entity
	 * instead.
	 */
	public static final String tableName = "newuserreport";
	/**
	 * Entity that native rows are mapped to; its fully qualified name also serves as the HQL
	 * entity name in getRowNum.
	 */
	public static final Class pojoClass = NewUserReport.class;

	/**
	 * Spring runs this hook after the DAO's properties are set; it adds no further checks or
	 * setup.
	 */
	protected void initDao() {
		// do nothing
	}

	public void save(NewUserReport transientInstance) {
		log.debug("saving NewUserReport instance");
		try {
			getHibernateTemplate().save(transientInstance);
			log.debug("save successful");
		} catch (RuntimeException re) {
			log.error("save failed", re);
			throw re;
		}
	}

	public void delete(NewUserReport persistentInstance) {
		log.debug("deleting NewUserReport instance");
		try {
			getHibernateTemplate().delete(persistentInstance);
			log.debug("delete successful");
		} catch (RuntimeException re) {
			log.error("delete failed", re);
			throw re;
		}
	}

	public NewUserReport findById(Long id) {
		log.debug("getting NewUserReport instance with id: " + id);
		try {
			// get returns null when no row has this id rather than throwing; the string must match
			// the mapped entity name.
			NewUserReport instance = (NewUserReport) getHibernateTemplate()
					.get("com.brivavex.stat.model.NewUserReport", id);
			return instance;
		} catch (RuntimeException re) {
			log.error("get failed", re);
			throw re;
		}
	}

	public List findByProperty(String propertyName, Object value) {
		log.debug("finding NewUserReport instance with property: "
				+ propertyName + ", value: " + value);
		try {
			// For propertyName "serverid" and value 3 this builds "from NewUserReport as model
			// where model.serverid= ?", with 3 bound to the single placeholder.
			String queryString = "from NewUserReport as model where model."
					+ propertyName + "= ?";
			return getHibernateTemplate().find(queryString, value);
		} catch (RuntimeException re) {
			log.error("find by property name failed", re);
			throw re;
		}
	}

	public List findAll() {
		log.debug("finding all NewUserReport instances");
		try {
			String queryString = "from NewUserReport";
			return getHibernateTemplate().find(queryString);
		} catch (RuntimeException re) {
			log.error("find all failed", re);
			throw re;
		}
	}

	public void attachDirty(NewUserReport instance) {
		log.debug("attaching dirty NewUserReport instance");
		try {
			// saveOrUpdate lets Hibernate choose between insert and update from the instance's
			// identifier, so one call serves both new and edited reports.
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
			// Casting to Number rather than Long accepts any numeric count type, and intValue
			// narrows the count to an int.
			String queryString = "select count(*) from " + pojoClass.getName();
			List result = getHibernateTemplate().find(queryString);
			// An empty result list yields 0 instead of an index error on get(0).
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
						// The statement has no ORDER BY, so a page follows the database's row
						// order; start 20 and length 10 return at most the 21st to 30th rows of
						// that order.
						String q = "select * from " + tableName;
						SQLQuery query = s.createSQLQuery(q);
						// addEntity makes list() return NewUserReport objects instead of Object[]
						// rows, which needs the table's columns to match the entity mapping.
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
	 * Rows of one server whose statdate lies between start and end, both included. setDate binds
	 * only the date part.
	 */
	public List findPageRows(final long serverid, final Date start, final Date end) {
		List result = this.getHibernateTemplate().executeFind(
				new HibernateCallback() {
					public Object doInHibernate(Session s)
							throws HibernateException, SQLException {
						String q = "select * from " + tableName
								+ " where serverid=? and statdate between ? and ?";
						SQLQuery query = s.createSQLQuery(q);
						query.addEntity(pojoClass);
						query.setLong(0, serverid);
						query.setDate(1, start);
						query.setDate(2, end);
						return query.list();
					}
				});
		return result;
	}

	/**
	 * Rows of every server whose statdate lies between start and end, both included.
	 */
	public List findByStatdate(final Date start, final Date end) {
		List result = this.getHibernateTemplate().executeFind(
				new HibernateCallback() {
					public Object doInHibernate(Session s)
							throws HibernateException, SQLException {
						String q = "select * from " + tableName
								+ " where statdate between ? and ?";
						SQLQuery query = s.createSQLQuery(q);
						query.addEntity(pojoClass);
						query.setDate(0, start);
						query.setDate(1, end);
						return query.list();
					}
				});
		return result;
	}

	public static NewUserReportDAO getFromApplicationContext(
			ApplicationContext ctx) {
		// The bean id must match the Spring definition; getBean throws if no bean has that id, and
		// the cast fails if the bean is of another type.
		return (NewUserReportDAO) ctx.getBean("NewUserReportDAO");
	}
}
