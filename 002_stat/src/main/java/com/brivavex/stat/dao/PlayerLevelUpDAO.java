/*
 * Stores player level-up records and derives level statistics from them through Spring's
 * HibernateTemplate. The generic methods save, delete, look up and page PlayerLevelUp rows. The
 * statistics methods build native SQL that first reduces the table to each user's or player's
 * highest nowlevel within date windows, and then counts or sums those maxima. Every statistic goes
 * through sqlFigure, which binds parameters by position, so each caller must list its values in
 * the order the placeholders appear in the SQL text. tableName and pojoClass serve both the HQL
 * and the native queries, so they must name the same mapped table and entity.
 */
package com.brivavex.stat.dao;

import com.brivavex.stat.model.PlayerLevelUp;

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
 * PlayerLevelUp entities.
 * 
 * @see com.brivavex.stat.model.PlayerLevelUp
 */

public class PlayerLevelUpDAO extends HibernateDaoSupport {
	private static final Log log = LogFactory.getLog(PlayerLevelUpDAO.class);

	/**
	 * Physical table name spliced into the native SQL of findPageRows and the level queries; it
	 * has to match the table that pojoClass is mapped to.
	 */
	public static final String tableName = "playerlevelup";
	/**
	 * getName() supplies the fully qualified entity name for the HQL count, and addEntity uses the
	 * class to turn native rows into PlayerLevelUp objects.
	 */
	public static final Class pojoClass = PlayerLevelUp.class;

	/**
	 * Spring's DaoSupport calls this hook after the session factory has been set; nothing extra is
	 * prepared here.
	 */
	protected void initDao() {
		// do nothing
	}

	public void save(PlayerLevelUp transientInstance) {
		log.debug("saving PlayerLevelUp instance");
		try {
			getHibernateTemplate().save(transientInstance);
			log.debug("save successful");
		} catch (RuntimeException re) {
			log.error("save failed", re);
			throw re;
		}
	}

	public void delete(PlayerLevelUp persistentInstance) {
		log.debug("deleting PlayerLevelUp instance");
		try {
			getHibernateTemplate().delete(persistentInstance);
			log.debug("delete successful");
		} catch (RuntimeException re) {
			log.error("delete failed", re);
			throw re;
		}
	}

	public PlayerLevelUp findById(Long id) {
		log.debug("getting PlayerLevelUp instance with id: " + id);
		try {
			// Hibernate's get returns null rather than throwing when no row has this id, so
			// callers must handle a null result.
			PlayerLevelUp instance = (PlayerLevelUp) getHibernateTemplate()
					.get("com.brivavex.stat.model.PlayerLevelUp", id);
			return instance;
		} catch (RuntimeException re) {
			log.error("get failed", re);
			throw re;
		}
	}

	public List findByProperty(String propertyName, Object value) {
		log.debug("finding PlayerLevelUp instance with property: "
				+ propertyName + ", value: " + value);
		try {
			// Only value is bound as the positional parameter; propertyName becomes part of the
			// query text and must be a mapped property of PlayerLevelUp.
			String queryString = "from PlayerLevelUp as model where model."
					+ propertyName + "= ?";
			return getHibernateTemplate().find(queryString, value);
		} catch (RuntimeException re) {
			log.error("find by property name failed", re);
			throw re;
		}
	}

	public List findAll() {
		log.debug("finding all PlayerLevelUp instances");
		try {
			String queryString = "from PlayerLevelUp";
			return getHibernateTemplate().find(queryString);
		} catch (RuntimeException re) {
			log.error("find all failed", re);
			throw re;
		}
	}

	public void attachDirty(PlayerLevelUp instance) {
		log.debug("attaching dirty PlayerLevelUp instance");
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
			// A count query normally yields exactly one row; this branch only covers an empty
			// list.
			if (result.size() <= 0)
				return 0;
			// Casting to Number rather than a concrete class keeps the conversion independent of
			// the numeric type Hibernate returns.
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
		// executeFind runs the callback inside a session managed by the template and returns the
		// List that the callback produces.
		List result = this.getHibernateTemplate().executeFind(
				new HibernateCallback() {
					public Object doInHibernate(Session s)
							throws HibernateException, SQLException {
						String q = "select * from " + tableName;
						SQLQuery query = s.createSQLQuery(q);
						query.addEntity(pojoClass);
						// Hibernate's dialect applies the offset and row limit, so start 20 with
						// length 10 yields at most the 21st to 30th rows the query returns.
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
			// The varargs array is bound to the ? placeholders in order, so values must follow the
			// order of the placeholders in queryString.
			List result = getHibernateTemplate().find(queryString, values);
			// sum and avg give null when no row matches, so both an empty list and a null first
			// element become 0.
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
						// Parameters are bound by zero-based position, matching the order of the ?
						// marks in sql.
						for (int i = 0; i < values.length; i++) {
							query.setParameter(i, values[i]);
						}
						return query.list();
					}
				});
		if (result.size() <= 0 || result.get(0) == null)
			return 0;
		// Native aggregates come back as whatever numeric class the JDBC driver reports, so
		// callers convert with intValue or longValue.
		return (Number) result.get(0);
	}

	/**
	 * Users registered in [regstart, regend] whose highest level reached in [statstart, statend]
	 * satisfies levelcond (on column m).
	 */
	protected int levelUsers(String levelcond, String where, Object[] levels, Date regstart, Date regend, Date statstart, Date statend, Object... values) {
		// The layout follows the placeholder order in the SQL below: the four window dates, then
		// the inner where values, then the outer levelcond values. For example, the range overload
		// with levels 5 to 10, channel 3 and item 7 builds [regstart, regend, statstart, statend,
		// 3, 7, 5, 10], a length of 4 + 2 + 2 = 8.
		Object[] all = new Object[4 + values.length + levels.length];
		all[0] = regstart;
		all[1] = regend;
		all[2] = statstart;
		all[3] = statend;
		System.arraycopy(values, 0, all, 4, values.length);
		System.arraycopy(levels, 0, all, 4 + values.length, levels.length);
		// The inner query keeps one row per userid, with m as that user's highest nowlevel among
		// the matching rows; the outer query counts the users whose m passes levelcond. A user
		// with no row inside both windows is not counted at all.
		return sqlFigure("select count(*) from (select userid, max(nowlevel) m from " + tableName
				+ " where regtime between ? and ? and uptime between ? and ?" + where + " group by userid) t where " + levelcond, all).intValue();
	}

	public int getNewUserLevelNum(int level, Date regstart, Date regend, Date statstart, Date statend, long channelid, long channelitemid) {
		// Counts the users whose highest level in the window is exactly level, limited to one
		// channel and channel item.
		return levelUsers("m=?", " and channel=? and channelitem=?", new Object[] { level }, regstart, regend, statstart, statend, channelid, channelitemid);
	}

	/**
	 * levelrange holds the lowest and the highest level, both included.
	 */
	public int getNewUserLevelNum(int[] levelrange, Date regstart, Date regend, Date statstart, Date statend, long channelid, long channelitemid) {
		// levelrange must hold at least two elements: index 0 binds the lower bound and index 1
		// the upper bound.
		return levelUsers("m between ? and ?", " and channel=? and channelitem=?", new Object[] { levelrange[0], levelrange[1] }, regstart, regend, statstart, statend, channelid, channelitemid);
	}

	public int getNewUserLevelNum(int level, Date regstart, Date regend, Date statstart, Date statend, long channelid) {
		// Same exact-level count, filtered only by channel.
		return levelUsers("m=?", " and channel=?", new Object[] { level }, regstart, regend, statstart, statend, channelid);
	}

	public int getNewUserLevelNum(int level, Date regstart, Date regend, Date statstart, Date statend) {
		// With no channel filter, where is empty and only the four dates and the level are bound.
		return levelUsers("m=?", "", new Object[] { level }, regstart, regend, statstart, statend);
	}

	/**
	 * Like getNewUserLevelNum, counting the users that reached level or higher.
	 */
	public int getNewUserUpLevelNum(int level, Date regstart, Date regend, Date statstart, Date statend, long channelid, long channelitemid) {
		// m>=? counts every user whose best level reached at least level, so a user at 12 is also
		// counted for level 10.
		return levelUsers("m>=?", " and channel=? and channelitem=?", new Object[] { level }, regstart, regend, statstart, statend, channelid, channelitemid);
	}

	public int getNewUserUpLevelNum(int level, Date regstart, Date regend, Date statstart, Date statend, long channelid) {
		return levelUsers("m>=?", " and channel=?", new Object[] { level }, regstart, regend, statstart, statend, channelid);
	}

	public int getNewUserUpLevelNum(int level, Date regstart, Date regend, Date statstart, Date statend) {
		return levelUsers("m>=?", "", new Object[] { level }, regstart, regend, statstart, statend);
	}

	/**
	 * Sum over the players registered between the two times of the highest level they reached.
	 */
	public long getNewPlayerMaxLevelSum(Date starttime, Date endtime) {
		// Groups by playerid rather than userid and sums the per-player maxima, so players at 5
		// and 12 give 17. A window with no rows sums to null, which sqlFigure turns into 0.
		return sqlFigure("select sum(m) from (select max(nowlevel) m from " + tableName + " where regtime between ? and ? group by playerid) t", starttime, endtime).longValue();
	}

	public long getNewPlayerMaxLevelSum(Date starttime, Date endtime, long serverid) {
		// The server filter sits in the inner query and is bound after the two dates.
		return sqlFigure("select sum(m) from (select max(nowlevel) m from " + tableName + " where regtime between ? and ? and server=? group by playerid) t", starttime, endtime, serverid).longValue();
	}

	public static PlayerLevelUpDAO getFromApplicationContext(
			ApplicationContext ctx) {
		// The bean must be registered under the name PlayerLevelUpDAO; a bean of another type
		// fails the cast with ClassCastException.
		return (PlayerLevelUpDAO) ctx.getBean("PlayerLevelUpDAO");
	}
}
