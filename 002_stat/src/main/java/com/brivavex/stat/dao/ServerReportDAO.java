/*
 * Stores and queries ServerReport rows through Spring's HibernateTemplate. Create, read, update,
 * delete, lookup and counting use HQL on the mapped entity, and they log any RuntimeException
 * before rethrowing it unchanged. Paging and the date-range searches work on the native
 * server_report table. The range searches only write a where clause and pass it, with the table,
 * the entity class and the values, through the private findRows helper to DaoQueries.findRows.
 */
package com.brivavex.stat.dao;

import com.brivavex.stat.model.ServerReport;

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
 * ServerReport entities.
 * 
 * @see com.brivavex.stat.model.ServerReport
 */

public class ServerReportDAO extends HibernateDaoSupport {
	private static final Log log = LogFactory.getLog(ServerReportDAO.class);
	// property constants

	public static final String tableName = "server_report";
	/**
	 * Entity class that names the HQL entity in getRowNum. It also maps native rows to objects in
	 * the paging and range searches.
	 */
	public static final Class pojoClass = ServerReport.class;

	/**
	 * DaoSupport calls this hook once after the bean properties are set. Nothing extra is prepared
	 * here.
	 */
	protected void initDao() {
		// do nothing
	}

	public void save(ServerReport transientInstance) {
		log.debug("saving ServerReport instance");
		try {
			getHibernateTemplate().save(transientInstance);
			log.debug("save successful");
		} catch (RuntimeException re) {
			// Rethrown as is after logging, so the caller and any surrounding transaction still
			// see the failure.
			log.error("save failed", re);
			throw re;
		}
	}

	public void delete(ServerReport persistentInstance) {
		log.debug("deleting ServerReport instance");
		try {
			getHibernateTemplate().delete(persistentInstance);
			log.debug("delete successful");
		} catch (RuntimeException re) {
			log.error("delete failed", re);
			throw re;
		}
	}

	public ServerReport findById(Long id) {
		log.debug("getting ServerReport instance with id: " + id);
		try {
			// Returns null when no row has this id, because get does not throw for a missing row.
			ServerReport instance = (ServerReport) getHibernateTemplate()
					.get("com.brivavex.stat.model.ServerReport", id);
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
		log.debug("finding ServerReport instance with property: "
				+ propertyName + ", value: " + value);
		try {
			// For property p and value v this reads "from ServerReport as model where model.p= ?",
			// with v bound to the placeholder.
			String queryString = "from ServerReport as model where model."
					+ propertyName + "= ?";
			return getHibernateTemplate().find(queryString, value);
		} catch (RuntimeException re) {
			log.error("find by property name failed", re);
			throw re;
		}
	}

	public List findAll() {
		log.debug("finding all ServerReport instances");
		try {
			String queryString = "from ServerReport";
			return getHibernateTemplate().find(queryString);
		} catch (RuntimeException re) {
			log.error("find all failed", re);
			throw re;
		}
	}

	/**
	 * saveOrUpdate inserts a transient instance and updates a detached one.
	 */
	public void attachDirty(ServerReport instance) {
		log.debug("attaching dirty ServerReport instance");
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
			// Counts through HQL on the entity, not the table. An empty result list gives 0
			// instead of an index error.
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
		// executeFind runs the callback in a template-managed session and expects a List back.
		List result = this.getHibernateTemplate().executeFind(
				new HibernateCallback() {
					public Object doInHibernate(Session s)
							throws HibernateException, SQLException {
						String q = "select * from " + tableName;
						SQLQuery query = s.createSQLQuery(q);
						query.addEntity(pojoClass);
						// For example, start 0 and length 25 return at most the first 25 rows.
						query.setFirstResult(start);
						query.setMaxResults(length);
						List list = query.list();
						return list;
					}

				});

		return result;
	}

	/**
	 * The range searches share this helper, so the table name and entity mapping sit in one place.
	 * The values bind in the order of the ? marks in where.
	 */
	private List findRows(String where, Object... values) {
		return DaoQueries.findRows(getHibernateTemplate(), tableName, pojoClass, where, values);
	}

	/**
	 * BETWEEN includes both ends; only the date part of start and end is used.
	 */
	public List findPageRows(Date start, Date end) {
		return findRows("createdate between ? and ?", start, end);
	}

	public List findPageRows(long server, Date start, Date end) {
		// The server id binds to the first ? and start and end bind to the createdate range, so
		// argument order matters.
		return findRows("server=? and createdate between ? and ?", server, start, end);
	}

	public static ServerReportDAO getFromApplicationContext(
			ApplicationContext ctx) {
		// Fetches the bean named "ServerReportDAO" and casts it to this class.
		return (ServerReportDAO) ctx.getBean("ServerReportDAO");
	}
}
