/*
 * Stores and queries UserLossWeekReport rows through Spring's HibernateTemplate. Create, read,
 * update, delete, lookup and counting use HQL on the mapped entity, and they log any
 * RuntimeException before rethrowing it unchanged. The report searches work on the native
 * user_loss_week_report table. Each one writes a where clause on serverid and statdate, plus four
 * more columns for the narrowest search, and passes it with its values through the private
 * findRows helper to DaoQueries.findRows. Paging by offset runs its own native query.
 */
package com.brivavex.stat.dao;

import com.brivavex.stat.model.UserLossWeekReport;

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
 * UserLossWeekReport entities.
 * 
 * @see com.brivavex.stat.model.UserLossWeekReport
 */

public class UserLossWeekReportDAO extends HibernateDaoSupport {
	private static final Log log = LogFactory.getLog(UserLossWeekReportDAO.class);
	// property constants

	public static final String tableName = "user_loss_week_report";
	/**
	 * Entity class that native rows are mapped to, and the HQL entity that getRowNum counts.
	 */
	public static final Class pojoClass = UserLossWeekReport.class;

	/**
	 * DaoSupport calls this hook once after the bean properties are set. No extra setup happens
	 * here.
	 */
	protected void initDao() {
		// do nothing
	}

	public void save(UserLossWeekReport transientInstance) {
		log.debug("saving UserLossWeekReport instance");
		try {
			getHibernateTemplate().save(transientInstance);
			log.debug("save successful");
		} catch (RuntimeException re) {
			log.error("save failed", re);
			// Rethrown unchanged after logging, so the caller still sees the failure.
			throw re;
		}
	}

	public void delete(UserLossWeekReport persistentInstance) {
		log.debug("deleting UserLossWeekReport instance");
		try {
			getHibernateTemplate().delete(persistentInstance);
			log.debug("delete successful");
		} catch (RuntimeException re) {
			log.error("delete failed", re);
			throw re;
		}
	}

	public UserLossWeekReport findById(Long id) {
		log.debug("getting UserLossWeekReport instance with id: " + id);
		try {
			// Returns null when no row has this id, because get does not throw for a missing row.
			UserLossWeekReport instance = (UserLossWeekReport) getHibernateTemplate()
					.get("com.brivavex.stat.model.UserLossWeekReport", id);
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
		log.debug("finding UserLossWeekReport instance with property: "
				+ propertyName + ", value: " + value);
		try {
			// For property p and value v this reads "from UserLossWeekReport as model where
			// model.p= ?", with v bound to the placeholder.
			String queryString = "from UserLossWeekReport as model where model."
					+ propertyName + "= ?";
			return getHibernateTemplate().find(queryString, value);
		} catch (RuntimeException re) {
			log.error("find by property name failed", re);
			throw re;
		}
	}

	public List findAll() {
		log.debug("finding all UserLossWeekReport instances");
		try {
			String queryString = "from UserLossWeekReport";
			return getHibernateTemplate().find(queryString);
		} catch (RuntimeException re) {
			log.error("find all failed", re);
			throw re;
		}
	}

	/**
	 * saveOrUpdate inserts a transient instance and updates a detached one.
	 */
	public void attachDirty(UserLossWeekReport instance) {
		log.debug("attaching dirty UserLossWeekReport instance");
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
		// executeFind runs the callback in a template-managed session and requires it to return a
		// List.
		List result = this.getHibernateTemplate().executeFind(
				new HibernateCallback() {
					public Object doInHibernate(Session s)
							throws HibernateException, SQLException {
						String q = "select * from " + tableName;
						SQLQuery query = s.createSQLQuery(q);
						query.addEntity(pojoClass);
						// For example, start 40 and length 20 skip 40 rows and return at most the
						// next 20.
						query.setFirstResult(start);
						query.setMaxResults(length);
						List list = query.list();
						return list;
					}

				});

		return result;
	}

	/**
	 * Every statdate search goes through this helper. values must follow the order of the ? marks
	 * in where.
	 */
	private List findRows(String where, Object... values) {
		return DaoQueries.findRows(getHibernateTemplate(), tableName, pojoClass, where, values);
	}

	public List findPageRows(long serverid, Date start, Date end) {
		// serverid binds first, then start and end bind as the inclusive statdate range.
		return findRows("serverid=? and statdate between ? and ?", serverid, start, end);
	}

	/**
	 * Rows of one server and day range that also match the level, career, channel and channel
	 * item group.
	 */
	public List findPageRows(long serverid, Date start, Date end, long level, long career,
			long channel, long channelitem) {
		// Seven values bind in the order of the ? marks: serverid, start, end, level, career,
		// channel, channelitem. The varargs call boxes each long to Long. level is matched against
		// the nlevel column.
		return findRows("serverid=? and statdate between ? and ? and nlevel=? and career=?"
				+ " and channelid=? and channelitemid=?", serverid, start, end, level, career,
				channel, channelitem);
	}

	public List findByStatdate(Date start, Date end) {
		// Same statdate range as findPageRows, but across every server, because no serverid
		// condition is added.
		return findRows("statdate between ? and ?", start, end);
	}

	public static UserLossWeekReportDAO getFromApplicationContext(
			ApplicationContext ctx) {
		// Fetches the bean named "UserLossWeekReportDAO" and casts it to this class.
		return (UserLossWeekReportDAO) ctx.getBean("UserLossWeekReportDAO");
	}
}
