/*
 * Stores PlayerExpense rows through Spring's HibernateTemplate and computes spending statistics
 * over a time window for one currency. Most counters build an HQL aggregate from WINDOW plus an
 * extra condition in windowAggregate, which assembles the named parameters and passes them to
 * DaoQueries. There a serverid of -1 removes the server filter and any other value adds it. The
 * two level averages use native SQL in userAvgLevel instead. The CRUD methods log a runtime
 * failure and rethrow it unchanged.
 */
package com.brivavex.stat.dao;

import com.brivavex.stat.model.PlayerExpense;
import com.brivavex.stat.model.ExpenseReason;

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
 * PlayerExpense entities.
 * 
 * @see com.brivavex.stat.model.PlayerExpense
 */

public class PlayerExpenseDAO extends HibernateDaoSupport {
	private static final Log log = LogFactory.getLog(PlayerExpenseDAO.class);
	// property constants

	public static final String tableName = "player_expense";
	public static final Class pojoClass = PlayerExpense.class;

	/**
	 * Spring's DaoSupport calls this hook after the bean's properties are set; this DAO has
	 * nothing to prepare.
	 */
	protected void initDao() {
		// do nothing
	}

	public void save(PlayerExpense transientInstance) {
		log.debug("saving PlayerExpense instance");
		try {
			getHibernateTemplate().save(transientInstance);
			log.debug("save successful");
		} catch (RuntimeException re) {
			log.error("save failed", re);
			throw re;
		}
	}

	/**
	 * Saves every entry of the list in one session; a failure stops the batch and is rethrown.
	 */
	public void batchAdd(final List<PlayerExpense> list) {
		log.debug("batch adding " + list.size() + " PlayerExpense instances");
		try {
			getHibernateTemplate().execute(new HibernateCallback() {
				public Object doInHibernate(Session s)
						throws HibernateException, SQLException {
					for (PlayerExpense instance : list) {
						s.save(instance);
					}
					// Flushing inside the callback sends the pending inserts now, so a database
					// error is raised here and reaches the catch below rather than surfacing
					// later.
					s.flush();
					return null;
				}
			});
			log.debug("batch add successful");
		} catch (RuntimeException re) {
			log.error("batch add failed", re);
			throw re;
		}
	}

	public void delete(PlayerExpense persistentInstance) {
		log.debug("deleting PlayerExpense instance");
		try {
			getHibernateTemplate().delete(persistentInstance);
			log.debug("delete successful");
		} catch (RuntimeException re) {
			log.error("delete failed", re);
			throw re;
		}
	}

	public PlayerExpense findById(Long id) {
		log.debug("getting PlayerExpense instance with id: " + id);
		try {
			// Hibernate's get returns null when no row has this id, so callers must handle a null
			// result.
			PlayerExpense instance = (PlayerExpense) getHibernateTemplate()
					.get("com.brivavex.stat.model.PlayerExpense", id);
			return instance;
		} catch (RuntimeException re) {
			log.error("get failed", re);
			throw re;
		}
	}

	public List findByProperty(String propertyName, Object value) {
		log.debug("finding PlayerExpense instance with property: "
				+ propertyName + ", value: " + value);
		try {
			// propertyName is inserted into the HQL text, so it must be a mapped property of
			// PlayerExpense. Only value is bound as a parameter.
			String queryString = "from PlayerExpense as model where model."
					+ propertyName + "= ?";
			return getHibernateTemplate().find(queryString, value);
		} catch (RuntimeException re) {
			log.error("find by property name failed", re);
			throw re;
		}
	}

	public List findAll() {
		log.debug("finding all PlayerExpense instances");
		try {
			String queryString = "from PlayerExpense";
			return getHibernateTemplate().find(queryString);
		} catch (RuntimeException re) {
			log.error("find all failed", re);
			throw re;
		}
	}

	public void attachDirty(PlayerExpense instance) {
		log.debug("attaching dirty PlayerExpense instance");
		try {
			// saveOrUpdate inserts an instance that has no identifier yet and updates one that
			// already has one.
			getHibernateTemplate().saveOrUpdate(instance);
			log.debug("attach successful");
		} catch (RuntimeException re) {
			log.error("attach failed", re);
			throw re;
		}
	}

	public int getRowNum() {
		try {
			// The count comes back as a single Number in a one-element list. An empty list is
			// treated as 0.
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
						// For example, start 20 and length 10 return at most ten rows, beginning
						// at the 21st row the database yields.
						query.setFirstResult(start);
						query.setMaxResults(length);
						List list = query.list();
						return list;
					}

				});

		return result;
	}

	private Number aggregate(String queryString, long serverid, String[] names, Object[] values) {
		// Passing "serverid" makes DaoQueries replace {server} with " and
		// model.serverid=:serverid" and append serverid as the last named parameter.
		return DaoQueries.aggregate(getHibernateTemplate(), "serverid", queryString, serverid, names, values);
	}

	/**
	 * Average over users of each user's highest level in the window (native SQL); cond narrows the
	 * rows, serverid -1 takes all servers.
	 */
	private float userAvgLevel(final String cond, final Date start, final Date end,
			final long serverid, final Object currencyType) {
		Object result = getHibernateTemplate().execute(new HibernateCallback() {
			public Object doInHibernate(Session s) throws HibernateException, SQLException {
				// The inner query takes each user's highest nowlevel in the window, and the outer
				// query averages those maxima. For example, user A with levels 10 and 12 and user
				// B with level 20 give maxima 12 and 20, and an average of 16. cond is placed
				// between the currency and server clauses and gets no bindings of its own, so it
				// must contain no placeholders.
				String q = "select avg(l) from (select max(nowlevel) l from " + tableName
						+ " where createtime between ? and ? and currencytype=?" + cond
						+ (serverid == -1 ? "" : " and serverid=?") + " group by userid) t";
				SQLQuery query = s.createSQLQuery(q);
				// Positional indexes are handed out in the order the placeholders appear: start,
				// end, currency, then serverid only when the server clause was added.
				int i = 0;
				query.setTimestamp(i++, start);
				query.setTimestamp(i++, end);
				if (currencyType != null) query.setParameter(i++, currencyType);
				if (serverid != -1) query.setLong(i++, serverid);
				return query.uniqueResult();
			}
		});
		// avg over no rows yields null, which is reported as 0.
		return result == null ? 0 : ((Number) result).floatValue();
	}

	/**
	 * {server} is left for DaoQueries.query to fill in. Conditions are appended after it, so each
	 * cond must begin with " and".
	 */
	private static final String WINDOW = " from PlayerExpense as model where model.createtime"
			+ " between :start and :end and model.currencytype=:type{server}";

	/**
	 * select over the expenses in the window and currency, narrowed by cond; extra holds further
	 * parameter name/value pairs that cond uses.
	 */
	private Number windowAggregate(String select, String cond, Date start, Date end,
			long serverid, int currencyType, Object... extra) {
		// Three fixed parameters plus one for each name/value pair in extra. For example, extra
		// ("since", date) gives four names, with "since" at index 3 bound to date.
		String[] names = new String[3 + extra.length / 2];
		Object[] values = new Object[names.length];
		names[0] = "start";
		names[1] = "end";
		names[2] = "type";
		values[0] = start;
		values[1] = end;
		// The currency is bound as a long, not as the int the caller passed.
		values[2] = (long) currencyType;
		for (int i = 0; i < extra.length; i += 2) {
			names[3 + i / 2] = (String) extra[i];
			values[3 + i / 2] = extra[i + 1];
		}
		// DaoQueries.aggregate returns 0 when the query yields no row or a null value, such as sum
		// over nothing.
		return aggregate(select + WINDOW + cond, serverid, names, values);
	}

	public long getExpenseAmount(Date start, Date end, long serverid, int currencyType) {
		return windowAggregate("select sum(model.amount)", "", start, end, serverid, currencyType).longValue();
	}

	/**
	 * Amount spent on the game itself (ExpenseReason.GAME_RECYCLE).
	 */
	public long getRecycleAmount(Date start, Date end, long serverid, int currencyType) {
		// GAME_RECYCLE is bound to :reasons in an "in" list, which matches the expense reasons
		// whose name is in that list.
		return windowAggregate("select sum(model.amount)",
				" and model.reasonid in (select r.id from ExpenseReason as r where r.name in (:reasons))",
				start, end, serverid, currencyType, "reasons", ExpenseReason.GAME_RECYCLE).longValue();
	}

	public int getExpenseUserNum(Date start, Date end, long serverid, int currencyType) {
		// Counts distinct userid values; getExpensePlayerNum below counts distinct playerid values
		// over the same window.
		return windowAggregate("select count(distinct model.userid)", "", start, end, serverid, currencyType).intValue();
	}

	public int getExpensePlayerNum(Date start, Date end, long serverid, int currencyType) {
		return windowAggregate("select count(distinct model.playerid)", "", start, end, serverid, currencyType).intValue();
	}

	/**
	 * Spenders registered within the window.
	 */
	public int getExpenseNewUserNum(Date start, Date end, long serverid, int currencyType) {
		// Reuses the :start and :end parameters already bound for the window, so no extra pair is
		// needed.
		return windowAggregate("select count(distinct model.userid)", " and model.regtime between :start and :end",
				start, end, serverid, currencyType).intValue();
	}

	/**
	 * Spenders registered before the window.
	 */
	public int getExpenseOldUserNum(Date start, Date end, long serverid, int currencyType) {
		// regtime strictly before start; a registration exactly at start is counted by
		// getExpenseNewUserNum instead.
		return windowAggregate("select count(distinct model.userid)", " and model.regtime < :start",
				start, end, serverid, currencyType).intValue();
	}

	/**
	 * Spenders of the window who have not logged in since logintime: by the user's last login
	 * for all servers, by the spending character's last login for one server.
	 */
	public int getNologinExpenseOldUserNum(Date logintime, Date start, Date end, long serverid, int currencyType) {
		// With all servers selected, the filter checks UserStat, where since is bound as a Date.
		if (serverid == -1) {
			return windowAggregate("select count(distinct model.userid)",
					" and model.userid in (select u.id from UserStat as u where u.lastlogintime < :since)",
					start, end, serverid, currencyType, "since", logintime).intValue();
		}
		// For one server the filter checks PlayerStat instead, and since is bound as epoch
		// milliseconds (a long) rather than a Date.
		return windowAggregate("select count(distinct model.userid)",
				" and model.playerid in (select p.id from PlayerStat as p where p.lastlogintime < :since)",
				start, end, serverid, currencyType, "since", logintime.getTime()).intValue();
	}

	/**
	 * Spenders of the window who have spent nothing in this currency after since.
	 */
	public int getNoExpenseOldUserNum(Date since, Date start, Date end, long serverid, int currencyType) {
		// The subquery reuses :type and, through {eserver}, the same :serverid as the outer query,
		// so both sides are narrowed to the same currency and server. Only spending strictly after
		// since excludes a user.
		return windowAggregate("select count(distinct model.userid)",
				" and model.userid not in (select e.userid from PlayerExpense as e"
						+ " where e.createtime > :since and e.currencytype=:type{eserver})",
				start, end, serverid, currencyType, "since", since).intValue();
	}

	public float getExpenseUserAvgLevel(Date start, Date end, long serverid, int currencyType) {
		// The currency is boxed as a Long here, so userAvgLevel always binds it.
		return userAvgLevel("", start, end, serverid, (long) currencyType);
	}

	public float getFirstExpenseUserAvgLevel(Date start, Date end, long serverid, int currencyType) {
		// firstexpense=1 needs no parameter, which fits userAvgLevel's rule that cond has no
		// placeholders.
		return userAvgLevel(" and firstexpense=1", start, end, serverid, (long) currencyType);
	}

	public static PlayerExpenseDAO getFromApplicationContext(
			ApplicationContext ctx) {
		// Looks the DAO up under the bean name "PlayerExpenseDAO"; the cast fails if that bean is
		// of another type.
		return (PlayerExpenseDAO) ctx.getBean("PlayerExpenseDAO");
	}
}
