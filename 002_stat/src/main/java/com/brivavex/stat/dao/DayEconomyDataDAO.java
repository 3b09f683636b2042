/*
 * Reads and writes DayEconomyData rows through Spring's HibernateTemplate, which takes its session
 * from the SessionFactory set on the HibernateDaoSupport base. Lookups such as findAll,
 * findByDateAndServer and findByProperty use HQL on the mapped entity, and every findBy<Property>
 * shortcut delegates to findByProperty with one of the property constants. The three findPageRows
 * overloads instead run native SQL on tableName inside a HibernateCallback and map rows back to
 * the entity. Most methods log a failure at error level and rethrow the same exception; the
 * findPageRows overloads pass exceptions through without logging.
 */
package com.brivavex.stat.dao;

import com.brivavex.stat.model.DayEconomyData;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.HibernateException;
import org.hibernate.LockMode;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.springframework.context.ApplicationContext;
import org.springframework.orm.hibernate3.HibernateCallback;
import org.springframework.orm.hibernate3.support.HibernateDaoSupport;

/**
 * A data access object (DAO) providing persistence and search support for
 * DayEconomyData entities.
 * 
 * @see com.brivavex.stat.model.DayEconomyData
 */

public class DayEconomyDataDAO extends HibernateDaoSupport {
	private static final Log log = LogFactory.getLog(DayEconomyDataDAO.class);
	// property constants
	public static final String YUANBAOEXP = "yuanbaoexp";
	/**
	 * Each constant is a DayEconomyData property name that the matching findBy method passes to
	 * findByProperty.
	 */
	public static final String YUANBAOEXC = "yuanbaoexc";
	public static final String YUANBAOEXPUSERNUM = "yuanbaoexpusernum";
	public static final String YUANBAOEXCUSERNUM = "yuanbaoexcusernum";
	public static final String MONEYPRODUCE = "moneyproduce";
	public static final String MONEYRECYCLE = "moneyrecycle";
	public static final String MONEYEXC = "moneyexc";
	public static final String MONEYPRODUCEUSERNUM = "moneyproduceusernum";
	public static final String MONEYEXCUSERNUM = "moneyexcusernum";
	public static final String BINDYUANBAOPRODUCE = "bindyuanbaoproduce";
	public static final String BINDYUANBAOEXP = "bindyuanbaoexp";
	public static final String BINDYUANBAOPRODUCEUSERNUM = "bindyuanbaoproduceusernum";
	public static final String BINDYUANBAOEXPUSERNUM = "bindyuanbaoexpusernum";
	public static final String MONEYEXPUSERNUM = "moneyexpusernum";

	/**
	 * Physical table name, used only by the native SQL in findPageRows; HQL queries name the
	 * entity instead.
	 */
	public static final String tableName = "day_economy_data";
	/**
	 * Entity class that addEntity maps native rows onto and whose fully qualified name getRowNum
	 * queries.
	 */
	public static final Class pojoClass = DayEconomyData.class;

	/**
	 * Spring calls this hook after the DAO's properties are set; nothing extra is initialized.
	 */
	protected void initDao() {
		// do nothing
	}

	/**
	 * Schedules an insert in the current Hibernate session; the logged exception is rethrown
	 * unchanged so callers see the original failure.
	 */
	public void save(DayEconomyData transientInstance) {
		log.debug("saving DayEconomyData instance");
		try {
			getHibernateTemplate().save(transientInstance);
			log.debug("save successful");
		} catch (RuntimeException re) {
			log.error("save failed", re);
			throw re;
		}
	}

	public void delete(DayEconomyData persistentInstance) {
		log.debug("deleting DayEconomyData instance");
		try {
			getHibernateTemplate().delete(persistentInstance);
			log.debug("delete successful");
		} catch (RuntimeException re) {
			log.error("delete failed", re);
			throw re;
		}
	}

	/**
	 * Looks up by the entity's fully qualified name; Hibernate's get returns null when no row has
	 * this id rather than throwing.
	 */
	public DayEconomyData findById(Long id) {
		log.debug("getting DayEconomyData instance with id: " + id);
		try {
			DayEconomyData instance = (DayEconomyData) getHibernateTemplate()
					.get("com.brivavex.stat.model.DayEconomyData", id);
			return instance;
		} catch (RuntimeException re) {
			log.error("get failed", re);
			throw re;
		}
	}

	/**
	 * Builds a query from the instance's non-null properties; the identifier is not part of the
	 * match.
	 */
	public List findByExample(DayEconomyData instance) {
		log.debug("finding DayEconomyData instance by example");
		try {
			List results = getHibernateTemplate().findByExample(instance);
			log.debug("find by example successful, result size: "
					+ results.size());
			return results;
		} catch (RuntimeException re) {
			log.error("find by example failed", re);
			throw re;
		}
	}

	/**
	 * propertyName is spliced into the HQL, so it must be a mapped DayEconomyData property; value
	 * is bound to the positional parameter, e.g. (MONEYEXC, 100L) runs where model.moneyexc= ?
	 * with 100.
	 */
	public List findByProperty(String propertyName, Object value) {
		log.debug("finding DayEconomyData instance with property: "
				+ propertyName + ", value: " + value);
		try {
			String queryString = "from DayEconomyData as model where model."
					+ propertyName + "= ?";
			return getHibernateTemplate().find(queryString, value);
		} catch (RuntimeException re) {
			log.error("find by property name failed", re);
			throw re;
		}
	}

	public List findByYuanbaoexp(Object yuanbaoexp) {
		return findByProperty(YUANBAOEXP, yuanbaoexp);
	}

	public List findByYuanbaoexc(Object yuanbaoexc) {
		return findByProperty(YUANBAOEXC, yuanbaoexc);
	}

	public List findByYuanbaoexpusernum(Object yuanbaoexpusernum) {
		return findByProperty(YUANBAOEXPUSERNUM, yuanbaoexpusernum);
	}

	public List findByYuanbaoexcusernum(Object yuanbaoexcusernum) {
		return findByProperty(YUANBAOEXCUSERNUM, yuanbaoexcusernum);
	}

	public List findByMoneyproduce(Object moneyproduce) {
		return findByProperty(MONEYPRODUCE, moneyproduce);
	}

	public List findByMoneyrecycle(Object moneyrecycle) {
		return findByProperty(MONEYRECYCLE, moneyrecycle);
	}

	public List findByMoneyexc(Object moneyexc) {
		return findByProperty(MONEYEXC, moneyexc);
	}

	public List findByMoneyproduceusernum(Object moneyproduceusernum) {
		return findByProperty(MONEYPRODUCEUSERNUM, moneyproduceusernum);
	}

	public List findByMoneyexcusernum(Object moneyexcusernum) {
		return findByProperty(MONEYEXCUSERNUM, moneyexcusernum);
	}

	public List findByBindyuanbaoproduce(Object bindyuanbaoproduce) {
		return findByProperty(BINDYUANBAOPRODUCE, bindyuanbaoproduce);
	}

	public List findByBindyuanbaoexp(Object bindyuanbaoexp) {
		return findByProperty(BINDYUANBAOEXP, bindyuanbaoexp);
	}

	public List findByBindyuanbaoproduceusernum(Object bindyuanbaoproduceusernum) {
		return findByProperty(BINDYUANBAOPRODUCEUSERNUM,
				bindyuanbaoproduceusernum);
	}

	public List findByBindyuanbaoexpusernum(Object bindyuanbaoexpusernum) {
		return findByProperty(BINDYUANBAOEXPUSERNUM, bindyuanbaoexpusernum);
	}

	public List findByMoneyexpusernum(Object moneyexpusernum) {
		return findByProperty(MONEYEXPUSERNUM, moneyexpusernum);
	}

	/**
	 * Binds statdate and serverid positionally in that order, serverid boxed to a Long in the
	 * array; an empty list means no row for that day and server.
	 */
	public List findByDateAndServer(Date statdate, long serverid) {
		log.debug("finding all DayEconomyData instances");
		try {
			String queryString = "from DayEconomyData where createdate=? and server=?";
			return getHibernateTemplate().find(queryString,
					new Object[] { statdate, serverid });
		} catch (RuntimeException re) {
			log.error("find all failed", re);
			throw re;
		}
	}

	/**
	 * Loads every row at once, unlike the paged findPageRows(int, int).
	 */
	public List findAll() {
		log.debug("finding all DayEconomyData instances");
		try {
			String queryString = "from DayEconomyData";
			return getHibernateTemplate().find(queryString);
		} catch (RuntimeException re) {
			log.error("find all failed", re);
			throw re;
		}
	}

	/**
	 * Copies the detached state onto a session-managed instance and returns that instance; the
	 * argument itself stays detached.
	 */
	public DayEconomyData merge(DayEconomyData detachedInstance) {
		log.debug("merging DayEconomyData instance");
		try {
			DayEconomyData result = getHibernateTemplate()
					.merge(detachedInstance);
			log.debug("merge successful");
			return result;
		} catch (RuntimeException re) {
			log.error("merge failed", re);
			throw re;
		}
	}

	/**
	 * saveOrUpdate inserts when the instance is transient and updates when it carries an
	 * identifier.
	 */
	public void attachDirty(DayEconomyData instance) {
		log.debug("attaching dirty DayEconomyData instance");
		try {
			getHibernateTemplate().saveOrUpdate(instance);
			log.debug("attach successful");
		} catch (RuntimeException re) {
			log.error("attach failed", re);
			throw re;
		}
	}

	/**
	 * LockMode.NONE reattaches the instance to the session without a version check or database
	 * lock, so changes made before reattaching are not tracked.
	 */
	public void attachClean(DayEconomyData instance) {
		log.debug("attaching clean DayEconomyData instance");
		try {
			getHibernateTemplate().lock(instance, LockMode.NONE);
			log.debug("attach successful");
		} catch (RuntimeException re) {
			log.error("attach failed", re);
			throw re;
		}
	}

	/**
	 * Counts rows using the fully qualified entity name, and an empty result gives 0. Hibernate 3
	 * returns the count as a Long.
	 */
	public int getRowNum() {
		try {
			String queryString = "select count(*) from " + pojoClass.getName();
			List result = getHibernateTemplate().find(queryString);
			if (result.size() <= 0)
				return 0;
			// Casting through Number rather than Long accepts whichever numeric type the count
			// comes back as.
			int count = ((Number) result.get(0)).intValue();
			return count;
		} catch (RuntimeException re) {
			log.error("find by keyword failed", re);
			throw re;
		}
	}

	/**
	 * start is a zero-based row offset and length the page size, e.g. (20, 10) returns at most
	 * rows 21 to 30 in the database's row order, since the SQL has no ORDER BY.
	 */
	public List findPageRows(final int start, final int length) {
		List result = this.getHibernateTemplate().executeFind(
				new HibernateCallback() {
					public Object doInHibernate(Session s)
							throws HibernateException, SQLException {
						String q = "select * from " + tableName;
						SQLQuery query = s.createSQLQuery(q);
						// addEntity maps each result row onto DayEconomyData, so the table's
						// columns must match the entity mapping.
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
	 * Returns every row whose createdate falls between start and end, both inclusive under SQL
	 * BETWEEN.
	 */
	public List findPageRows(final Date start, final Date end) {
		List result = this.getHibernateTemplate().executeFind(
				new HibernateCallback() {
					public Object doInHibernate(Session s)
							throws HibernateException, SQLException {
						String q = "select * from " + tableName
								+ " where createdate between ? and ?";
						SQLQuery query = s.createSQLQuery(q);
						query.addEntity(pojoClass);
						// setDate binds each Date as an SQL DATE, so any time of day in start or
						// end is dropped.
						query.setDate(0, start);
						query.setDate(1, end);
						List list = query.list();
						return list;
					}

				});

		return result;
	}

	/**
	 * Same as the date-range overload but also filters by server; parameters are bound in order
	 * server, start, end to the three placeholders.
	 */
	public List findPageRows(final long server, final Date start, final Date end) {
		List result = this.getHibernateTemplate().executeFind(
				new HibernateCallback() {
					public Object doInHibernate(Session s)
							throws HibernateException, SQLException {
						String q = "select * from " + tableName
								+ " where server=? and createdate between ? and ?";
						SQLQuery query = s.createSQLQuery(q);
						query.addEntity(pojoClass);
						query.setLong(0, server);
						query.setDate(1, start);
						query.setDate(2, end);
						List list = query.list();
						return list;
					}

				});

		return result;
	}

	/**
	 * Fetches the bean registered as "DayEconomyDataDAO"; a bean of another type under that name
	 * fails with ClassCastException.
	 */
	public static DayEconomyDataDAO getFromApplicationContext(
			ApplicationContext ctx) {
		return (DayEconomyDataDAO) ctx.getBean("DayEconomyDataDAO");
	}
}
