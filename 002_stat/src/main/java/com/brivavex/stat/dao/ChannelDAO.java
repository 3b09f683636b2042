/*
 * Stores and finds Channel records through Spring's HibernateTemplate. It offers save, delete,
 * lookup by id, by any property or by key, a full list, a row count and native SQL paging over the
 * channel table. The try-wrapped methods log a runtime failure and rethrow it unchanged;
 * findPageRows has no such handling.
 */
package com.brivavex.stat.dao;

import com.brivavex.stat.model.Channel;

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
 * Channel entities.
 * 
 * @see com.brivavex.stat.model.Channel
 */

public class ChannelDAO extends HibernateDaoSupport {
	private static final Log log = LogFactory.getLog(ChannelDAO.class);
	/**
	 * The property name that findByKey passes to findByProperty. It is concatenated into the HQL,
	 * so it must match a mapped Channel property.
	 */
	public static final String KEY = "key";

	public static final String tableName = "channel";
	/**
	 * Serves as the HQL entity name in getRowNum and as the entity that native paging rows are
	 * mapped to.
	 */
	public static final Class pojoClass = Channel.class;

	protected void initDao() {
		// do nothing
	}

	/**
	 * Hibernate's save assigns an identifier to the transient instance.
	 */
	public void save(Channel transientInstance) {
		log.debug("saving Channel instance");
		try {
			getHibernateTemplate().save(transientInstance);
			log.debug("save successful");
		} catch (RuntimeException re) {
			log.error("save failed", re);
			throw re;
		}
	}

	public void delete(Channel persistentInstance) {
		log.debug("deleting Channel instance");
		try {
			getHibernateTemplate().delete(persistentInstance);
			log.debug("delete successful");
		} catch (RuntimeException re) {
			log.error("delete failed", re);
			throw re;
		}
	}

	/**
	 * get gives null when no Channel has this id.
	 */
	public Channel findById(Long id) {
		log.debug("getting Channel instance with id: " + id);
		try {
			Channel instance = (Channel) getHibernateTemplate()
					.get("com.brivavex.stat.model.Channel", id);
			return instance;
		} catch (RuntimeException re) {
			log.error("get failed", re);
			throw re;
		}
	}

	/**
	 * The value is bound as the one positional parameter, while propertyName is written into the
	 * HQL text.
	 */
	public List findByProperty(String propertyName, Object value) {
		log.debug("finding Channel instance with property: "
				+ propertyName + ", value: " + value);
		try {
			String queryString = "from Channel as model where model."
					+ propertyName + "= ?";
			return getHibernateTemplate().find(queryString, value);
		} catch (RuntimeException re) {
			log.error("find by property name failed", re);
			throw re;
		}
	}

	public List findByKey(Object key) {
		return findByProperty(KEY, key);
	}

	/**
	 * Returns all Channel rows, unpaged.
	 */
	public List findAll() {
		log.debug("finding all Channel instances");
		try {
			String queryString = "from Channel";
			return getHibernateTemplate().find(queryString);
		} catch (RuntimeException re) {
			log.error("find all failed", re);
			throw re;
		}
	}

	/**
	 * saveOrUpdate inserts a transient Channel and updates a detached one.
	 */
	public void attachDirty(Channel instance) {
		log.debug("attaching dirty Channel instance");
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
			// The count is read through Number, so its exact numeric type does not matter here.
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

	public static ChannelDAO getFromApplicationContext(
			ApplicationContext ctx) {
		// Looks the DAO up by the bean id ChannelDAO and casts it.
		return (ChannelDAO) ctx.getBean("ChannelDAO");
	}
}
