/*
 * Keeps per-user statistics rows through Spring's HibernateTemplate and answers counting questions
 * over them. It counts users registered in a window, users idle since a cutoff, and
 * earlier-registered users who logged in during a window, the last by joining the PlayerLogin
 * entity. The counts go through figure, which runs an HQL aggregate with positional values and
 * turns an empty or null result into 0. sqlFigure does the same for native SQL. The create, read,
 * update and delete methods log and rethrow failures, and batchUpdate writes a whole list inside
 * one session.
 */
package com.brivavex.stat.dao;

import com.brivavex.stat.model.UserStat;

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
 * UserStat entities.
 * 
 * @see com.brivavex.stat.model.UserStat
 */

public class UserStatDAO extends HibernateDaoSupport {
	private static final Log log = LogFactory.getLog(UserStatDAO.class);

	/**
	 * Native table name used only by the offset paging query. The counts use HQL instead.
	 */
	public static final String tableName = "userstat";
	/**
	 * Entity class that getRowNum counts and that native paging rows are mapped to.
	 */
	public static final Class pojoClass = UserStat.class;

	protected void initDao() {
		// do nothing
	}

	public void save(UserStat transientInstance) {
		log.debug("saving UserStat instance");
		try {
			getHibernateTemplate().save(transientInstance);
			log.debug("save successful");
		} catch (RuntimeException re) {
			log.error("save failed", re);
			throw re;
		}
	}

	public void delete(UserStat persistentInstance) {
		log.debug("deleting UserStat instance");
		try {
			getHibernateTemplate().delete(persistentInstance);
			log.debug("delete successful");
		} catch (RuntimeException re) {
			log.error("delete failed", re);
			throw re;
		}
	}

	public UserStat findById(Long id) {
		log.debug("getting UserStat instance with id: " + id);
		try {
			UserStat instance = (UserStat) getHibernateTemplate()
					.get("com.brivavex.stat.model.UserStat", id);
			return instance;
		} catch (RuntimeException re) {
			log.error("get failed", re);
			throw re;
		}
	}

	public List findByProperty(String propertyName, Object value) {
		log.debug("finding UserStat instance with property: "
				+ propertyName + ", value: " + value);
		try {
			String queryString = "from UserStat as model where model."
					+ propertyName + "= ?";
			return getHibernateTemplate().find(queryString, value);
		} catch (RuntimeException re) {
			log.error("find by property name failed", re);
			throw re;
		}
	}

	public List findAll() {
		log.debug("finding all UserStat instances");
		try {
			String queryString = "from UserStat";
			return getHibernateTemplate().find(queryString);
		} catch (RuntimeException re) {
			log.error("find all failed", re);
			throw re;
		}
	}

	public void attachDirty(UserStat instance) {
		log.debug("attaching dirty UserStat instance");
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

	/**
	 * Runs an HQL count, sum or average and returns its single figure; a null result gives 0.
	 */
	protected Number figure(String queryString, Object... values) {
		try {
			// values bind to the ? marks in order. An empty varargs array runs the query with no
			// parameters.
			List result = getHibernateTemplate().find(queryString, values);
			// count(*) never yields null, but sum or avg over no rows does. Both an empty list and
			// a null first element therefore give 0.
			if (result.size() <= 0 || result.get(0) == null)
				return 0;
			// The Number is whatever type Hibernate returns for the aggregate, so callers narrow
			// it with intValue.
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
		// Unlike figure, this method does not log a failure before it reaches the caller.
		List result = this.getHibernateTemplate().executeFind(
				new HibernateCallback() {
					public Object doInHibernate(Session s)
							throws HibernateException, SQLException {
						SQLQuery query = s.createSQLQuery(sql);
						// Parameters bind by zero-based position, so values must follow the order
						// of the ? marks in sql.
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

	public List findByUsername(Object username) {
		// Only the property name is fixed text. The username value is bound to the placeholder.
		return findByProperty("username", username);
	}

	/**
	 * Writes the given users in one session; merge copes with two copies of one row.
	 */
	public void batchUpdate(final List<UserStat> list) {
		getHibernateTemplate().execute(new HibernateCallback() {
			public Object doInHibernate(Session s) throws HibernateException, SQLException {
				for (UserStat us : list) {
					// merge copies the state onto the session's instance and returns that
					// instance. The return value is dropped, so the objects in list themselves
					// stay detached.
					s.merge(us);
				}
				return null;
			}
		});
	}

	/**
	 * Users whose last login (their registration if they never logged in) is more than days days
	 * before statdate.
	 */
	public int getNologinRowNum(Date statdate, int days) {
		// statdate must not be null. 24L makes the product long: days 30 gives 30*86,400,000 =
		// 2,592,000,000 ms, which is past the int limit of 2,147,483,647. Days 7 moves the cut
		// back by 604,800,000 ms.
		Date cut = new Date(statdate.getTime() - days * 24L * 3600 * 1000);
		// coalesce falls back to regtime for users who never logged in, so they are judged by
		// registration age instead of failing the comparison on null.
		return figure("select count(*) from UserStat where coalesce(lastlogintime, regtime)<?", cut).intValue();
	}

	public int getNewUserRowNum(Date starttime, Date endtime) {
		// Both ends are included, so a user registered exactly at endtime is counted.
		return figure("select count(*) from UserStat where regtime between ? and ?", starttime, endtime).intValue();
	}

	/**
	 * Users registered between the two times whose last login is before lastlogintime.
	 */
	public int getNologinNewUserRowNum(Date regstart, Date regend, Date lastlogintime) {
		// The values bind as regstart, regend, then the login cutoff, matching the three ? marks.
		return figure("select count(*) from UserStat where regtime between ? and ? and coalesce(lastlogintime, regtime)<?", regstart, regend, lastlogintime).intValue();
	}

	public List getNewUsers(Date regstart, Date regend) {
		// Returns the UserStat entities themselves, the same rows that getNewUserRowNum counts for
		// this window.
		return getHibernateTemplate().find("from UserStat where regtime between ? and ?", new Object[] { regstart, regend });
	}

	public List getNologinNewUsers(Date regstart, Date regend, Date logintime) {
		// Entity list behind the count that getNologinNewUserRowNum gives for the same three
		// arguments.
		return getHibernateTemplate().find("from UserStat where regtime between ? and ? and coalesce(lastlogintime, regtime)<?", new Object[] { regstart, regend, logintime });
	}

	/**
	 * Users registered before befregtime that logged in between the two login times.
	 */
	public int getActiveOldUserNum(Date loginstart, Date loginend, Date befregtime) {
		// The join matches a user once per login in the window, so count(distinct u.id) counts
		// each user once. The values bind as befregtime, loginstart, loginend, although the
		// parameters are declared login-first.
		return figure("select count(distinct u.id) from UserStat u, PlayerLogin l where l.userid=u.id and u.regtime<? and l.logintime between ? and ?",
				befregtime, loginstart, loginend).intValue();
	}

	/**
	 * Of the users getActiveOldUserNum counts, those with no login after loginend.
	 */
	public int getNologinActiveOldUserNum(Date befregtime, Date loginstart, Date loginend) {
		// The parameters are declared befregtime first here, unlike in getActiveOldUserNum.
		// loginend binds twice, once as the window end and once as the lastlogintime limit. A user
		// whose lastlogintime is null fails the <= test and is not counted.
		return figure("select count(distinct u.id) from UserStat u, PlayerLogin l where l.userid=u.id and u.regtime<? and l.logintime between ? and ? and u.lastlogintime<=?",
				befregtime, loginstart, loginend, loginend).intValue();
	}

	public static UserStatDAO getFromApplicationContext(
			ApplicationContext ctx) {
		// Fetches the bean named "UserStatDAO" and casts it to this class.
		return (UserStatDAO) ctx.getBean("UserStatDAO");
	}
}
