/*
 * Stores player logout records and sums online time from them through Spring's HibernateTemplate.
 * The generic methods save, delete, look up and page PlayerLogout rows. The statistics methods
 * pass HQL sums to figure, which returns 0 when no logout matches. Each window is half-open,
 * including starttime and excluding endtime, so consecutive windows that share a boundary never
 * count the same logout twice.
 */
package com.brivavex.stat.dao;

import com.brivavex.stat.model.PlayerLogout;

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
 * PlayerLogout entities.
 * 
 * @see com.brivavex.stat.model.PlayerLogout
 */

public class PlayerLogoutDAO extends HibernateDaoSupport {
	private static final Log log = LogFactory.getLog(PlayerLogoutDAO.class);

	/**
	 * Native table name for findPageRows; it must match the table PlayerLogout is mapped to.
	 */
	public static final String tableName = "playerlogout";
	/**
	 * Provides the HQL entity name for getRowNum and the row mapping for findPageRows.
	 */
	public static final Class pojoClass = PlayerLogout.class;

	/**
	 * Spring calls this after configuration; nothing is initialised here.
	 */
	protected void initDao() {
		// do nothing
	}

	public void save(PlayerLogout transientInstance) {
		log.debug("saving PlayerLogout instance");
		try {
			getHibernateTemplate().save(transientInstance);
			log.debug("save successful");
		} catch (RuntimeException re) {
			log.error("save failed", re);
			throw re;
		}
	}

	public void delete(PlayerLogout persistentInstance) {
		log.debug("deleting PlayerLogout instance");
		try {
			getHibernateTemplate().delete(persistentInstance);
			log.debug("delete successful");
		} catch (RuntimeException re) {
			log.error("delete failed", re);
			throw re;
		}
	}

	public PlayerLogout findById(Long id) {
		log.debug("getting PlayerLogout instance with id: " + id);
		try {
			// get yields null if no logout has this id.
			PlayerLogout instance = (PlayerLogout) getHibernateTemplate()
					.get("com.brivavex.stat.model.PlayerLogout", id);
			return instance;
		} catch (RuntimeException re) {
			log.error("get failed", re);
			throw re;
		}
	}

	public List findByProperty(String propertyName, Object value) {
		log.debug("finding PlayerLogout instance with property: "
				+ propertyName + ", value: " + value);
		try {
			// Only value is bound; propertyName is written into the HQL and must be a mapped
			// property.
			String queryString = "from PlayerLogout as model where model."
					+ propertyName + "= ?";
			return getHibernateTemplate().find(queryString, value);
		} catch (RuntimeException re) {
			log.error("find by property name failed", re);
			throw re;
		}
	}

	public List findAll() {
		log.debug("finding all PlayerLogout instances");
		try {
			String queryString = "from PlayerLogout";
			return getHibernateTemplate().find(queryString);
		} catch (RuntimeException re) {
			log.error("find all failed", re);
			throw re;
		}
	}

	public void attachDirty(PlayerLogout instance) {
		log.debug("attaching dirty PlayerLogout instance");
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
			// The fully qualified class name is accepted as the HQL entity name.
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
		// Runs the native query in a session the template opens and closes.
		List result = this.getHibernateTemplate().executeFind(
				new HibernateCallback() {
					public Object doInHibernate(Session s)
							throws HibernateException, SQLException {
						String q = "select * from " + tableName;
						SQLQuery query = s.createSQLQuery(q);
						// addEntity turns each row into a PlayerLogout object.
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
			// The values are bound to the ? placeholders in order.
			List result = getHibernateTemplate().find(queryString, values);
			// sum over no rows is null, so that case becomes 0 just like an empty list.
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
						// Binds from position 0 in the order of the ? marks.
						for (int i = 0; i < values.length; i++) {
							query.setParameter(i, values[i]);
						}
						return query.list();
					}
				});
		if (result.size() <= 0 || result.get(0) == null)
			return 0;
		return (Number) result.get(0);
	}

	/**
	 * Online time of the logouts in [starttime, endtime).
	 */
	public long getOnlinetime(Date starttime, Date endtime) {
		// A logout at exactly endtime is left out here and falls into the window that starts at
		// endtime.
		return figure("select sum(onlinetime) from PlayerLogout where loginouttime>=? and loginouttime<?", starttime, endtime).longValue();
	}

	public long getOnlinetime(Date starttime, Date endtime, long serverid) {
		// The server filter is bound after the two window bounds.
		return figure("select sum(onlinetime) from PlayerLogout where loginouttime>=? and loginouttime<? and serverid=?", starttime, endtime, serverid).longValue();
	}

	/**
	 * Online time of the logouts in [starttime, endtime) of players created in that window.
	 */
	public long getNewPlayerOnlinetime(Date starttime, Date endtime) {
		// Joins each logout to the PlayerStat row whose id equals its playerid and applies the
		// same half-open window to both logout and creation time, hence four bound values.
		return figure("select sum(l.onlinetime) from PlayerLogout l, PlayerStat p where l.playerid=p.id and l.loginouttime>=? and l.loginouttime<? and p.createtime>=? and p.createtime<?",
				starttime, endtime, starttime, endtime).longValue();
	}

	public long getNewPlayerOnlinetime(Date starttime, Date endtime, long serverid) {
		// serverid is checked on the logout row.
		return figure("select sum(l.onlinetime) from PlayerLogout l, PlayerStat p where l.playerid=p.id and l.loginouttime>=? and l.loginouttime<? and p.createtime>=? and p.createtime<? and l.serverid=?",
				starttime, endtime, starttime, endtime, serverid).longValue();
	}

	public static PlayerLogoutDAO getFromApplicationContext(
			ApplicationContext ctx) {
		// Looks up the bean named PlayerLogoutDAO and casts it to this class.
		return (PlayerLogoutDAO) ctx.getBean("PlayerLogoutDAO");
	}
}
