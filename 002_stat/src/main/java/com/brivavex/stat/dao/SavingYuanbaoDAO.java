/*
 * Stores SavingYuanbao recharge rows and computes totals over them. Beside the CRUD, count and
 * paging shared with the other DAOs, it sums rmb and yuanbao and counts users over successful rows
 * (succ=1). The HQL totals hand a query string holding a {server} token, the property name
 * serverid, the server id and named start and end values to DaoQueries.aggregate. The
 * average-level figures use native SQL built and bound in userAvgLevel instead. A serverid of -1
 * covers all servers in these totals.
 */
package com.brivavex.stat.dao;

import com.brivavex.stat.model.SavingYuanbao;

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
 * SavingYuanbao entities.
 * 
 * @see com.brivavex.stat.model.SavingYuanbao
 */

public class SavingYuanbaoDAO extends HibernateDaoSupport {
	private static final Log log = LogFactory.getLog(SavingYuanbaoDAO.class);
	// property constants
	public static final String ORDERNO = "orderno";

	/**
	 * Physical table name, used by the native SQL of findPageRows and userAvgLevel.
	 */
	public static final String tableName = "saving_yuanbao";
	public static final Class pojoClass = SavingYuanbao.class;

	protected void initDao() {
		// do nothing
	}

	public void save(SavingYuanbao transientInstance) {
		log.debug("saving SavingYuanbao instance");
		try {
			getHibernateTemplate().save(transientInstance);
			log.debug("save successful");
		} catch (RuntimeException re) {
			log.error("save failed", re);
			throw re;
		}
	}

	public void delete(SavingYuanbao persistentInstance) {
		log.debug("deleting SavingYuanbao instance");
		try {
			getHibernateTemplate().delete(persistentInstance);
			log.debug("delete successful");
		} catch (RuntimeException re) {
			log.error("delete failed", re);
			throw re;
		}
	}

	/**
	 * Hibernate's get returns null when no row has the id.
	 */
	public SavingYuanbao findById(Long id) {
		log.debug("getting SavingYuanbao instance with id: " + id);
		try {
			SavingYuanbao instance = (SavingYuanbao) getHibernateTemplate()
					.get("com.brivavex.stat.model.SavingYuanbao", id);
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
		log.debug("finding SavingYuanbao instance with property: "
				+ propertyName + ", value: " + value);
		try {
			String queryString = "from SavingYuanbao as model where model."
					+ propertyName + "= ?";
			return getHibernateTemplate().find(queryString, value);
		} catch (RuntimeException re) {
			log.error("find by property name failed", re);
			throw re;
		}
	}

	/**
	 * Exact match on orderno through findByProperty's bound value; the result is a list, so
	 * several rows sharing one orderno all come back.
	 */
	public List findByOrderno(Object orderno) {
		return findByProperty(ORDERNO, orderno);
	}

	public List findAll() {
		log.debug("finding all SavingYuanbao instances");
		try {
			String queryString = "from SavingYuanbao";
			return getHibernateTemplate().find(queryString);
		} catch (RuntimeException re) {
			log.error("find all failed", re);
			throw re;
		}
	}

	/**
	 * saveOrUpdate inserts a transient instance and updates a detached one.
	 */
	public void attachDirty(SavingYuanbao instance) {
		log.debug("attaching dirty SavingYuanbao instance");
		try {
			getHibernateTemplate().saveOrUpdate(instance);
			log.debug("attach successful");
		} catch (RuntimeException re) {
			log.error("attach failed", re);
			throw re;
		}
	}

	/**
	 * An empty result list counts as 0; the count is read through Number.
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
						// addEntity maps each native row to a SavingYuanbao instead of an Object[]
						// of columns.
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
	 * Forwards to DaoQueries.aggregate with this DAO's template and the property name serverid;
	 * names and values pair by index, one value per named parameter in queryString.
	 */
	private Number aggregate(String queryString, long serverid, String[] names, Object[] values) {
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
				// Placeholders bind in textual order: start, end, then currencyType if it is not
				// null, then serverid unless it is -1. A non-null currencyType therefore needs
				// exactly one ? inside cond, which sits before the server clause.
				String q = "select avg(l) from (select max(nowlevel) l from " + tableName
						+ " where succ=1 and createtime between ? and ?" + cond
						+ (serverid == -1 ? "" : " and serverid=?") + " group by userid) t";
				SQLQuery query = s.createSQLQuery(q);
				int i = 0;
				query.setTimestamp(i++, start);
				query.setTimestamp(i++, end);
				if (currencyType != null) query.setParameter(i++, currencyType);
				if (serverid != -1) query.setLong(i++, serverid);
				return query.uniqueResult();
			}
		});
		// With no matching rows avg gives null, returned as 0. Example: users whose top levels are
		// 10 and 20 give 15.0.
		return result == null ? 0 : ((Number) result).floatValue();
	}

	/**
	 * Shared HQL tail: successful rows with createtime from :start to :end inclusive; the {server}
	 * token stays in the text handed to aggregate.
	 */
	private static final String WINDOW = " from SavingYuanbao as model where model.succ=1"
			+ " and model.createtime between :start and :end{server}";
	/**
	 * Names paired by index with the start and end values each windowed query passes.
	 */
	private static final String[] PARAMS = { "start", "end" };

	/**
	 * Successful recharges only; serverid -1 takes all servers.
	 */
	public long getRmbAmount(Date start, Date end, long serverid) {
		return aggregate("select sum(model.rmb)" + WINDOW, serverid, PARAMS, new Object[] { start, end }).longValue();
	}

	public long getYuanbaoAmount(Date start, Date end, long serverid) {
		return aggregate("select sum(model.yuanbao)" + WINDOW, serverid, PARAMS, new Object[] { start, end }).longValue();
	}

	public int getUserNum(Date start, Date end, long serverid) {
		// Counts each userid once, however many successful orders it has in the window.
		return aggregate("select count(distinct model.userid)" + WINDOW, serverid, PARAMS, new Object[] { start, end }).intValue();
	}

	/**
	 * Yuanbao bought by users registered within the window.
	 */
	public long getNewUserYuanbaoAmount(Date start, Date end, long serverid) {
		// The same :start and :end names bind both createtime and regtime, so a row counts only
		// when the user both registered and recharged inside the one window.
		return aggregate("select sum(model.yuanbao)" + WINDOW + " and model.regtime between :start and :end",
				serverid, PARAMS, new Object[] { start, end }).longValue();
	}

	public float getUserAvgLevel(Date start, Date end, long serverid) {
		return userAvgLevel("", start, end, serverid, null);
	}

	public float getFirstUserAvgLevel(Date start, Date end, long serverid) {
		// Adds firstsaving=1 to the native where clause; cond has no ?, so only the standard
		// parameters bind.
		return userAvgLevel(" and firstsaving=1", start, end, serverid, null);
	}

	public long getYuanbaoTotal(long serverid) {
		// Totals every successful row with no time bounds, so names and values are empty arrays.
		return aggregate("select sum(model.yuanbao) from SavingYuanbao as model where model.succ=1{server}",
				serverid, new String[0], new Object[0]).longValue();
	}

	public long getRmbTotal(long serverid) {
		return aggregate("select sum(model.rmb) from SavingYuanbao as model where model.succ=1{server}",
				serverid, new String[0], new Object[0]).longValue();
	}

	/**
	 * Looks up the bean with id SavingYuanbaoDAO; the cast fails if that bean has another type.
	 */
	public static SavingYuanbaoDAO getFromApplicationContext(
			ApplicationContext ctx) {
		return (SavingYuanbaoDAO) ctx.getBean("SavingYuanbaoDAO");
	}
}
