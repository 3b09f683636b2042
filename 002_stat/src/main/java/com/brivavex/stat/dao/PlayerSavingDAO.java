/*
 * Stores player currency credits and aggregates them by reason through Spring's HibernateTemplate.
 * Besides single and batched inserts, lookups and paging, it totals amounts and counts distinct
 * players or users for the CIRCULATE and GAME_PRODUCE reason groups of SavingReason. Each
 * statistic joins a select clause to the shared REASON_WINDOW text and hands it, with named
 * parameters and a server id, to DaoQueries.aggregate. The overloads without a server id pass -1.
 */
package com.brivavex.stat.dao;

import com.brivavex.stat.model.PlayerSaving;
import com.brivavex.stat.model.SavingReason;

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
 * PlayerSaving entities.
 * 
 * @see com.brivavex.stat.model.PlayerSaving
 */

public class PlayerSavingDAO extends HibernateDaoSupport {
	private static final Log log = LogFactory.getLog(PlayerSavingDAO.class);
	// property constants

	public static final String tableName = "player_saving";
	/**
	 * Gives the HQL entity name in getRowNum and maps native rows in findPageRows.
	 */
	public static final Class pojoClass = PlayerSaving.class;

	/**
	 * Spring's DaoSupport hook after configuration; nothing extra is set up.
	 */
	protected void initDao() {
		// do nothing
	}

	public void save(PlayerSaving transientInstance) {
		log.debug("saving PlayerSaving instance");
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
	public void batchAdd(final List<PlayerSaving> list) {
		// list must not be null, because its size is read before anything is saved.
		log.debug("batch adding " + list.size() + " PlayerSaving instances");
		try {
			getHibernateTemplate().execute(new HibernateCallback() {
				public Object doInHibernate(Session s)
						throws HibernateException, SQLException {
					// All inserts share the single session the template supplies; an empty list
					// saves nothing but still reaches the flush.
					for (PlayerSaving instance : list) {
						s.save(instance);
					}
					// flush sends the pending inserts before the callback returns, so database
					// errors surface inside the try, where they are logged and rethrown.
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

	public void delete(PlayerSaving persistentInstance) {
		log.debug("deleting PlayerSaving instance");
		try {
			getHibernateTemplate().delete(persistentInstance);
			log.debug("delete successful");
		} catch (RuntimeException re) {
			log.error("delete failed", re);
			throw re;
		}
	}

	public PlayerSaving findById(Long id) {
		log.debug("getting PlayerSaving instance with id: " + id);
		try {
			// get returns null when no credit has this id.
			PlayerSaving instance = (PlayerSaving) getHibernateTemplate()
					.get("com.brivavex.stat.model.PlayerSaving", id);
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
		log.debug("finding PlayerSaving instance with property: "
				+ propertyName + ", value: " + value);
		try {
			String queryString = "from PlayerSaving as model where model."
					+ propertyName + "= ?";
			return getHibernateTemplate().find(queryString, value);
		} catch (RuntimeException re) {
			log.error("find by property name failed", re);
			throw re;
		}
	}

	public List findAll() {
		log.debug("finding all PlayerSaving instances");
		try {
			String queryString = "from PlayerSaving";
			return getHibernateTemplate().find(queryString);
		} catch (RuntimeException re) {
			log.error("find all failed", re);
			throw re;
		}
	}

	/**
	 * saveOrUpdate inserts a transient instance and updates a detached one.
	 */
	public void attachDirty(PlayerSaving instance) {
		log.debug("attaching dirty PlayerSaving instance");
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
			String queryString = "select count(*) from " + pojoClass.getName();
			// The class name is used as the HQL entity name.
			List result = getHibernateTemplate().find(queryString);
			if (result.size() <= 0)
				return 0;
			// Number accepts whatever numeric class Hibernate returns for count(*).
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
		// The template supplies the session for the native paging query and returns the callback's
		// List.
		List result = this.getHibernateTemplate().executeFind(
				new HibernateCallback() {
					public Object doInHibernate(Session s)
							throws HibernateException, SQLException {
						String q = "select * from " + tableName;
						SQLQuery query = s.createSQLQuery(q);
						// addEntity maps each native row to a PlayerSaving object.
						query.addEntity(pojoClass);
						query.setFirstResult(start);
						query.setMaxResults(length);
						List list = query.list();
						return list;
					}

				});

		return result;
	}

	private Number aggregate(String queryString, long serverid, String[] names, Object[] values) {
		// Hands DaoQueries.aggregate the template, the property name serverid, the query
		// containing its {server} marker, the server id, and the parameter names and values.
		return DaoQueries.aggregate(getHibernateTemplate(), "serverid", queryString, serverid, names, values);
	}

	/**
	 * Credits whose SavingReason name is one of reasons, in the window and currency.
	 */
	private static final String REASON_WINDOW = " from PlayerSaving as model, SavingReason as r"
			+ " where r.id=model.reasonid and r.name in (:reasons)"
			+ " and model.createtime between :start and :end and model.currencytype=:type{server}";
	/**
	 * The order must match the values array in reasonAggregate: reasons, start, end and then type.
	 */
	private static final String[] PARAMS = { "reasons", "start", "end", "type" };

	private Number reasonAggregate(String select, String[] reasons, Date start, Date end,
			long serverid, int currencyType) {
		// names and values line up by index. reasons binds the whole array to the in list, and
		// currencyType is widened so that a Long is bound for type. The select text is prefixed,
		// giving for example select sum(model.amount) from PlayerSaving as model, SavingReason as
		// r where ...
		return aggregate(select + REASON_WINDOW, serverid, PARAMS,
				new Object[] { reasons, start, end, (long) currencyType });
	}

	/**
	 * Amount received from other players (SavingReason.CIRCULATE).
	 */
	public long getCirculateAmount(Date start, Date end, long serverid, int currencyType) {
		// longValue converts whatever Number the aggregate returns.
		return reasonAggregate("select sum(model.amount)", SavingReason.CIRCULATE, start, end, serverid, currencyType).longValue();
	}

	public long getCirculateAmount(Date start, Date end, int currencyType) {
		// Delegates to the full overload with -1 as serverid.
		return getCirculateAmount(start, end, -1, currencyType);
	}

	public int getCirculateUniPlayerNum(Date start, Date end, long serverid, int currencyType) {
		// Counts each playerid once, however many credits it received.
		return reasonAggregate("select count(distinct model.playerid)", SavingReason.CIRCULATE, start, end, serverid, currencyType).intValue();
	}

	public int getCirculateUniUserNum(Date start, Date end, int currencyType) {
		// Counts distinct userid and always passes -1 as serverid; there is no overload that takes
		// a server.
		return reasonAggregate("select count(distinct model.userid)", SavingReason.CIRCULATE, start, end, -1, currencyType).intValue();
	}

	/**
	 * Amount the game itself handed out (SavingReason.GAME_PRODUCE).
	 */
	public long getGameProduceAmount(Date start, Date end, long serverid, int currencyType) {
		// The same sum as getCirculateAmount, over the GAME_PRODUCE reason names.
		return reasonAggregate("select sum(model.amount)", SavingReason.GAME_PRODUCE, start, end, serverid, currencyType).longValue();
	}

	public long getGameProduceAmount(Date start, Date end, int currencyType) {
		// Delegates with -1 as serverid.
		return getGameProduceAmount(start, end, -1, currencyType);
	}

	public int getGameProduceUniPlayerNum(Date start, Date end, long serverid, int currencyType) {
		// Counts each player once among the GAME_PRODUCE credits in the window.
		return reasonAggregate("select count(distinct model.playerid)", SavingReason.GAME_PRODUCE, start, end, serverid, currencyType).intValue();
	}

	public int getGameProduceUniUserNum(Date start, Date end, int currencyType) {
		// Counts distinct users for GAME_PRODUCE and passes -1 as serverid.
		return reasonAggregate("select count(distinct model.userid)", SavingReason.GAME_PRODUCE, start, end, -1, currencyType).intValue();
	}

	public static PlayerSavingDAO getFromApplicationContext(
			ApplicationContext ctx) {
		// The bean must be registered as PlayerSavingDAO and be of this type, or the cast fails.
		return (PlayerSavingDAO) ctx.getBean("PlayerSavingDAO");
	}
}
