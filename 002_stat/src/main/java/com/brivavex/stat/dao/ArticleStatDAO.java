/*
 * Reads and writes ArticleStat records through Spring's HibernateTemplate and computes purchase
 * statistics over a time window. Plain lookups use HQL directly, paging uses native SQL on the
 * article_stat table, and each statistic goes through DaoQueries with the shared WINDOW fragment.
 * That fragment filters by buytime and currency type and carries a {server} placeholder.
 * DaoQueries turns the placeholder into a condition on model.server, or drops it when serverid is
 * -1. Each statistic also has a four-argument overload that passes -1, so it covers all servers.
 */
package com.brivavex.stat.dao;

import com.brivavex.stat.model.ArticleStat;

import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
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
 * ArticleStat entities.
 * 
 * @see com.brivavex.stat.model.ArticleStat
 */

public class ArticleStatDAO extends HibernateDaoSupport {
	private static final Log log = LogFactory.getLog(ArticleStatDAO.class);
	// property constants

	public static final String tableName = "article_stat";
	/**
	 * Serves both as the HQL entity name in getRowNum and as the entity that native paging rows
	 * are mapped to.
	 */
	public static final Class pojoClass = ArticleStat.class;

	protected void initDao() {
		// do nothing
	}

	/**
	 * Each try-wrapped method logs a runtime failure and rethrows the same exception, so callers
	 * still see it.
	 */
	public void save(ArticleStat transientInstance) {
		log.debug("saving ArticleStat instance");
		try {
			getHibernateTemplate().save(transientInstance);
			log.debug("save successful");
		} catch (RuntimeException re) {
			log.error("save failed", re);
			throw re;
		}
	}

	public void delete(ArticleStat persistentInstance) {
		log.debug("deleting ArticleStat instance");
		try {
			getHibernateTemplate().delete(persistentInstance);
			log.debug("delete successful");
		} catch (RuntimeException re) {
			log.error("delete failed", re);
			throw re;
		}
	}

	/**
	 * HibernateTemplate.get gives null when no row has this id.
	 */
	public ArticleStat findById(Long id) {
		log.debug("getting ArticleStat instance with id: " + id);
		try {
			ArticleStat instance = (ArticleStat) getHibernateTemplate()
					.get("com.brivavex.stat.model.ArticleStat", id);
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
		log.debug("finding ArticleStat instance with property: "
				+ propertyName + ", value: " + value);
		try {
			String queryString = "from ArticleStat as model where model."
					+ propertyName + "= ?";
			// The value is bound to the single positional parameter.
			return getHibernateTemplate().find(queryString, value);
		} catch (RuntimeException re) {
			log.error("find by property name failed", re);
			throw re;
		}
	}

	public List findAll() {
		log.debug("finding all ArticleStat instances");
		try {
			String queryString = "from ArticleStat";
			// Returns every ArticleStat row, with no paging.
			return getHibernateTemplate().find(queryString);
		} catch (RuntimeException re) {
			log.error("find all failed", re);
			throw re;
		}
	}

	/**
	 * saveOrUpdate inserts a transient instance and updates a detached one.
	 */
	public void attachDirty(ArticleStat instance) {
		log.debug("attaching dirty ArticleStat instance");
		try {
			getHibernateTemplate().saveOrUpdate(instance);
			log.debug("attach successful");
		} catch (RuntimeException re) {
			log.error("attach failed", re);
			throw re;
		}
	}

	/**
	 * Counts with HQL on the fully qualified entity name; an empty result gives 0.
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
	 * Both helpers pass server as the column that the {server} placeholder is turned into a
	 * condition on.
	 */
	private List query(String queryString, long serverid, String[] names, Object[] values) {
		return DaoQueries.query(getHibernateTemplate(), "server", queryString, serverid, names, values);
	}

	private Number aggregate(String queryString, long serverid, String[] names, Object[] values) {
		return DaoQueries.aggregate(getHibernateTemplate(), "server", queryString, serverid, names, values);
	}

	/**
	 * BETWEEN includes both ends, so a purchase made exactly at start or at end counts.
	 */
	private static final String WINDOW = " from ArticleStat as model where model.buytime between :start and :end"
			+ " and model.currencytype=:type{server}";
	/**
	 * Parameter names in the same order as the values arrays below fill them. getSortedArticles
	 * passes its own list without article.
	 */
	private static final String[] ARTICLE_PARAMS = { "start", "end", "type", "article" };

	private Number articleAggregate(String select, String article, Date startdate, Date enddate,
			int currencyType, long serverid) {
		// Example: with serverid 3, {server} becomes and model.server=:serverid ahead of the
		// article condition, and 3 is bound as an extra serverid parameter. With -1 the
		// placeholder is simply removed.
		return aggregate(select + WINDOW + " and model.name=:article", serverid, ARTICLE_PARAMS,
				new Object[] { startdate, enddate, (long) currencyType, article });
	}

	public List<String> getSortedArticles(Date startdate, Date enddate, int currencyType) {
		// Passing -1 means no server condition.
		return getSortedArticles(startdate, enddate, currencyType, -1);
	}

	/**
	 * Names of the articles bought in the window, the highest total expense first.
	 */
	public List<String> getSortedArticles(Date startdate, Date enddate, int currencyType, long serverid) {
		// Groups by article name and orders by each group's summed expense. An article with
		// expenses 50 and 30 (80 in total) comes before one with a single 60.
		return query("select model.name" + WINDOW + " group by model.name order by sum(model.expense) desc",
				serverid, new String[] { "start", "end", "type" },
				new Object[] { startdate, enddate, (long) currencyType });
	}

	public float getBuyAvgLevel(String article, Date startdate, Date enddate, int currencyType) {
		return getBuyAvgLevel(article, startdate, enddate, currencyType, -1);
	}

	public float getBuyAvgLevel(String article, Date startdate, Date enddate, int currencyType, long serverid) {
		// When no rows match, aggregate yields 0, so the average comes back as 0.0 and not as an
		// error.
		return articleAggregate("select avg(model.nowlevel)", article, startdate, enddate, currencyType, serverid).floatValue();
	}

	public float getBuyAvgPrice(String article, Date startdate, Date enddate, int currencyType) {
		return getBuyAvgPrice(article, startdate, enddate, currencyType, -1);
	}

	public float getBuyAvgPrice(String article, Date startdate, Date enddate, int currencyType, long serverid) {
		return articleAggregate("select avg(model.price)", article, startdate, enddate, currencyType, serverid).floatValue();
	}

	public long getBuyCount(String article, Date startdate, Date enddate, int currencyType) {
		return getBuyCount(article, startdate, enddate, currencyType, -1);
	}

	public long getBuyCount(String article, Date startdate, Date enddate, int currencyType, long serverid) {
		// Adds up model.count over the matching rows, which is not the same as the number of rows.
		return articleAggregate("select sum(model.count)", article, startdate, enddate, currencyType, serverid).longValue();
	}

	public long getBuyExpense(String article, Date startdate, Date enddate, int currencyType) {
		return getBuyExpense(article, startdate, enddate, currencyType, -1);
	}

	public long getBuyExpense(String article, Date startdate, Date enddate, int currencyType, long serverid) {
		return articleAggregate("select sum(model.expense)", article, startdate, enddate, currencyType, serverid).longValue();
	}

	public HashMap<Integer, Long> getBuyLevelMap(String article, Date startdate, Date enddate, int currencyType) {
		return getBuyLevelMap(article, startdate, enddate, currencyType, -1);
	}

	/**
	 * Bought count of the article by the buyer's level.
	 */
	public HashMap<Integer, Long> getBuyLevelMap(String article, Date startdate, Date enddate,
			int currencyType, long serverid) {
		// Each row is an Object[] of level and summed count; rows (10, 3) and (20, 5) give the map
		// {10=3, 20=5}.
		List rows = query("select model.nowlevel, sum(model.count)" + WINDOW
				+ " and model.name=:article group by model.nowlevel", serverid, ARTICLE_PARAMS,
				new Object[] { startdate, enddate, (long) currencyType, article });
		HashMap<Integer, Long> map = new HashMap<Integer, Long>();
		for (Object o : rows) {
			Object[] row = (Object[]) o;
			map.put(((Number) row[0]).intValue(), ((Number) row[1]).longValue());
		}
		return map;
	}

	public static ArticleStatDAO getFromApplicationContext(
			ApplicationContext ctx) {
		// Looks the DAO up by the bean id ArticleStatDAO and casts it.
		return (ArticleStatDAO) ctx.getBean("ArticleStatDAO");
	}
}
