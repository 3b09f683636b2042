package com.brivavex.stat.dao;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.HibernateException;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.springframework.orm.hibernate3.HibernateCallback;
import org.springframework.orm.hibernate3.HibernateTemplate;

/**
 * Queries shared by the DAOs of this package: native SQL rows by a where clause, and HQL queries
 * narrowed to one server.
 */
final class DaoQueries {
	private static final Log log = LogFactory.getLog(DaoQueries.class);

	private DaoQueries() {
	}

	/**
	 * Native SQL rows of tableName whose columns match where; a Date value binds only its date part.
	 */
	static List findRows(HibernateTemplate template, final String tableName, final Class pojoClass,
			final String where, final Object... values) {
		return template.executeFind(
				new HibernateCallback() {
					public Object doInHibernate(Session s)
							throws HibernateException, SQLException {
						String q = "select * from " + tableName + " where " + where;
						SQLQuery query = s.createSQLQuery(q);
						query.addEntity(pojoClass);
						for (int i = 0; i < values.length; i++) {
							if (values[i] instanceof Date) {
								query.setDate(i, (Date) values[i]);
							} else {
								query.setParameter(i, values[i]);
							}
						}
						return query.list();
					}

				});
	}

	/**
	 * Runs an HQL query with named parameters. {server} and {eserver} become a condition on the
	 * serverColumn of model and e, or nothing when serverid is -1 (all servers).
	 */
	static List query(HibernateTemplate template, String serverColumn, String queryString, long serverid,
			String[] names, Object[] values) {
		try {
			if (serverid != -1) {
				queryString = queryString.replace("{server}", " and model." + serverColumn + "=:serverid")
						.replace("{eserver}", " and e." + serverColumn + "=:serverid");
				String[] n = new String[names.length + 1];
				Object[] v = new Object[values.length + 1];
				System.arraycopy(names, 0, n, 0, names.length);
				System.arraycopy(values, 0, v, 0, values.length);
				n[names.length] = "serverid";
				v[values.length] = serverid;
				names = n;
				values = v;
			} else {
				queryString = queryString.replace("{server}", "").replace("{eserver}", "");
			}
			return template.findByNamedParam(queryString, names, values);
		} catch (RuntimeException re) {
			log.error("query failed", re);
			throw re;
		}
	}

	/**
	 * The first value of query(...); an aggregate over no rows gives 0.
	 */
	static Number aggregate(HibernateTemplate template, String serverColumn, String queryString, long serverid,
			String[] names, Object[] values) {
		List result = query(template, serverColumn, queryString, serverid, names, values);
		if (result.size() <= 0 || result.get(0) == null)
			return 0;
		return (Number) result.get(0);
	}
}
