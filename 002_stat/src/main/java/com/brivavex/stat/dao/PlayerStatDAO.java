/*
 * Reads and writes PlayerStat rows through Spring's HibernateTemplate and computes the player
 * statistics built on them. CRUD and lookups call the template directly. Most statistic methods
 * build an HQL or native SQL string and hand it, with positional values, to a helper: figure for
 * one HQL number, sqlFigure for one native number, groupCount for key-to-count maps, levelCount
 * for counts by nowlevel, and maxLevelSum for per-user top levels. Time bounds are bound in two
 * forms: createtime, regtime and logintime take Date values, while lastlogintime is compared with
 * epoch milliseconds as a long. The template comes from HibernateDaoSupport, so a SessionFactory
 * or template must be set before any call.
 */
package com.brivavex.stat.dao;

import com.brivavex.stat.model.PlayerStat;

import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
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
 * PlayerStat entities.
 * 
 * @see com.brivavex.stat.model.PlayerStat
 */

public class PlayerStatDAO extends HibernateDaoSupport {
	/**
	 * Shared by all methods; every method that catches a RuntimeException logs it here at error
	 * level and then rethrows the same exception, so callers still see the failure.
	 */
	private static final Log log = LogFactory.getLog(PlayerStatDAO.class);

	/**
	 * Physical table name, used only in native SQL (findPageRows and maxLevelSum); HQL strings
	 * name the entity PlayerStat instead.
	 */
	public static final String tableName = "playerstat";
	/**
	 * Its fully qualified name is the entity name in getRowNum's HQL, and findPageRows' addEntity
	 * maps native rows onto it.
	 */
	public static final Class pojoClass = PlayerStat.class;

	/**
	 * Hook the Spring DaoSupport base runs after properties are set; empty, so no extra setup
	 * happens.
	 */
	protected void initDao() {
		// do nothing
	}

	/**
	 * Hibernate's save inserts the instance and assigns its identifier; any RuntimeException is
	 * logged and rethrown unchanged.
	 */
	public void save(PlayerStat transientInstance) {
		log.debug("saving PlayerStat instance");
		try {
			getHibernateTemplate().save(transientInstance);
			log.debug("save successful");
		} catch (RuntimeException re) {
			log.error("save failed", re);
			throw re;
		}
	}

	/**
	 * Removes the row of an instance that already has an identifier; failures are logged and
	 * rethrown.
	 */
	public void delete(PlayerStat persistentInstance) {
		log.debug("deleting PlayerStat instance");
		try {
			getHibernateTemplate().delete(persistentInstance);
			log.debug("delete successful");
		} catch (RuntimeException re) {
			log.error("delete failed", re);
			throw re;
		}
	}

	/**
	 * Looks up by entity name and primary key; Hibernate's get returns null rather than throwing
	 * when no row has that id.
	 */
	public PlayerStat findById(Long id) {
		log.debug("getting PlayerStat instance with id: " + id);
		try {
			PlayerStat instance = (PlayerStat) getHibernateTemplate()
					.get("com.brivavex.stat.model.PlayerStat", id);
			return instance;
		} catch (RuntimeException re) {
			log.error("get failed", re);
			throw re;
		}
	}

	/**
	 * propertyName is joined into the HQL text, so it must be a mapped PlayerStat property; only
	 * value is bound as a parameter. No match gives an empty list.
	 */
	public List findByProperty(String propertyName, Object value) {
		log.debug("finding PlayerStat instance with property: "
				+ propertyName + ", value: " + value);
		try {
			String queryString = "from PlayerStat as model where model."
					+ propertyName + "= ?";
			return getHibernateTemplate().find(queryString, value);
		} catch (RuntimeException re) {
			log.error("find by property name failed", re);
			throw re;
		}
	}

	/**
	 * Loads every PlayerStat row into one list; findPageRows reads a bounded slice instead.
	 */
	public List findAll() {
		log.debug("finding all PlayerStat instances");
		try {
			String queryString = "from PlayerStat";
			return getHibernateTemplate().find(queryString);
		} catch (RuntimeException re) {
			log.error("find all failed", re);
			throw re;
		}
	}

	/**
	 * saveOrUpdate inserts a transient instance and updates a detached one.
	 */
	public void attachDirty(PlayerStat instance) {
		log.debug("attaching dirty PlayerStat instance");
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
		// An empty result list counts as zero rows, and reading through Number accepts whatever
		// numeric type the count comes back as.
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
		// The callback runs inside a Hibernate session. setFirstResult and setMaxResults let the
		// dialect add the row limit. Example: start 20, length 10 returns at most rows 21 to 30.
		List result = this.getHibernateTemplate().executeFind(
				new HibernateCallback() {
					public Object doInHibernate(Session s)
							throws HibernateException, SQLException {
						String q = "select * from " + tableName;
						SQLQuery query = s.createSQLQuery(q);
						// Without addEntity each row would come back as an Object[] of columns
						// instead of a PlayerStat.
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
			// values bind the ? markers in the order given. The 0 returned for an empty list or
			// null value is an Integer, so callers can still call intValue or longValue on it.
			List result = getHibernateTemplate().find(queryString, values);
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
		// Native parameters are bound by zero-based position, one per value, in the order given.
		List result = this.getHibernateTemplate().executeFind(
				new HibernateCallback() {
					public Object doInHibernate(Session s)
							throws HibernateException, SQLException {
						SQLQuery query = s.createSQLQuery(sql);
						for (int i = 0; i < values.length; i++) {
							query.setParameter(i, values[i]);
						}
						return query.list();
					}
				});
		// The numeric type a native aggregate returns depends on the driver, so the result is read
		// only through Number.
		if (result.size() <= 0 || result.get(0) == null)
			return 0;
		return (Number) result.get(0);
	}

	/**
	 * Counts of "select key, count(*) ... group by key" rows, by key.
	 */
	protected HashMap<Integer, Integer> groupCount(String queryString, Object... values) {
		HashMap<Integer, Integer> map = new HashMap<Integer, Integer>();
		try {
			// Each row is an Object[] of {key, count}. Both are read through Number and unboxed,
			// so the grouped column must hold a non-null number in every row. Example: rows {1,
			// 40} and {2, 35} give the map 1=40, 2=35.
			List result = getHibernateTemplate().find(queryString, values);
			for (Iterator it = result.iterator(); it.hasNext();) {
				Object[] row = (Object[]) it.next();
				map.put(((Number) row[0]).intValue(), ((Number) row[1]).intValue());
			}
			return map;
		} catch (RuntimeException re) {
			log.error("group count failed", re);
			throw re;
		}
	}

	/**
	 * where is spliced into the HQL before group by, and values bind its ? markers in order; the
	 * Integer counts are then copied into a map of Long values keyed by nowlevel.
	 */
	protected HashMap<Integer, Long> levelCount(String where, Object... values) {
		HashMap<Integer, Integer> counts = groupCount("select nowlevel, count(*) from PlayerStat where " + where + " group by nowlevel", values);
		HashMap<Integer, Long> map = new HashMap<Integer, Long>();
		for (Integer level : counts.keySet()) {
			map.put(level, counts.get(level).longValue());
		}
		return map;
	}

	/**
	 * Sum over users of the highest level among their players matching where.
	 */
	protected long maxLevelSum(String where, Object... values) {
		// where is native SQL over the playerstat columns. Example: user a with players at levels
		// 10 and 30 and user b with one at 20 gives 30 + 20 = 50; no matching rows gives 0.
		return sqlFigure("select sum(m) from (select max(nowlevel) m from " + tableName + " where " + where + " group by username) t", values).longValue();
	}

	/**
	 * Moves a time back by whole 24-hour spans in milliseconds; a negative count moves it forward.
	 * 24L makes the product long, so large day counts do not overflow int. Example: days 7 is
	 * 604,800,000 ms earlier.
	 */
	private static long daysBefore(Date date, int days) {
		return date.getTime() - days * 24L * 3600 * 1000;
	}

	/**
	 * Truncates to midnight in the JVM's default time zone, which Calendar.getInstance uses.
	 */
	private static Date dayStart(Date date) {
		java.util.Calendar cal = java.util.Calendar.getInstance();
		cal.setTime(date);
		cal.set(java.util.Calendar.HOUR_OF_DAY, 0);
		cal.set(java.util.Calendar.MINUTE, 0);
		cal.set(java.util.Calendar.SECOND, 0);
		cal.set(java.util.Calendar.MILLISECOND, 0);
		return cal.getTime();
	}

	public List findByNameAndServer(String name, long server) {
		try {
			// server is bound as a long to match the numeric server property.
			return getHibernateTemplate().find("from PlayerStat where name=? and server=?", new Object[] { name, server });
		} catch (RuntimeException re) {
			log.error("find by name and server failed", re);
			throw re;
		}
	}

	/**
	 * Writes the given players in one session; merge copes with two copies of one row.
	 */
	public void batchUpdate(final List<PlayerStat> list) {
		// All merges share one session. merge copies each object's state onto a session-managed
		// instance and its return value is dropped, so the objects in list stay detached.
		getHibernateTemplate().execute(new HibernateCallback() {
			public Object doInHibernate(Session s) throws HibernateException, SQLException {
				for (PlayerStat ps : list) {
					s.merge(ps);
				}
				return null;
			}
		});
	}

	/**
	 * The user's player of the highest level, or null.
	 */
	public PlayerStat getMaxLevelPlayer(String username) {
		// Every player of the user is fetched in descending level order and only the first is
		// kept; among equal levels the one returned is whichever the database lists first.
		List list = getHibernateTemplate().find("from PlayerStat where username=? order by nowlevel desc", username);
		return list.size() > 0 ? (PlayerStat) list.get(0) : null;
	}

	/**
	 * The user's player of the highest level on that server, or null.
	 */
	public PlayerStat getMaxLevelPlayer(String username, long serverid) {
		List list = getHibernateTemplate().find("from PlayerStat where username=? and server=? order by nowlevel desc", username, serverid);
		return list.size() > 0 ? (PlayerStat) list.get(0) : null;
	}

	/**
	 * Counts players (rows), not users, on one server.
	 */
	public int getRowNum(long serverid) {
		return figure("select count(*) from PlayerStat where server=?", serverid).intValue();
	}

	public int getUserRowNum(long serverid) {
		// Counts each username once, however many players it has on the server.
		return figure("select count(distinct username) from PlayerStat where server=?", serverid).intValue();
	}

	/**
	 * Users of the server whose players last logged in more than days days before statdate.
	 */
	public int getNologinUserRowNum(Date statdate, int days, long serverid) {
		// The cut-off is statdate minus days in epoch milliseconds, compared strictly with
		// lastlogintime. Example: days 3 puts the limit 259,200,000 ms before statdate.
		return figure("select count(distinct username) from PlayerStat where server=? and lastlogintime<?", serverid, daysBefore(statdate, days)).intValue();
	}

	/**
	 * Users whose player was created on statdate's day and who did not log in within days days.
	 */
	public int getNologinNewUserRowNum(Date statdate, int days, long serverid) {
		// start is local midnight of statdate, end is 24 hours later (daysBefore with -1 adds a
		// day), and the login limit is start plus days days in milliseconds. Example: statdate at
		// 14:30, days 3 counts creation in [00:00, next 00:00) with lastlogintime before 00:00
		// three days on.
		Date start = dayStart(statdate);
		Date end = new Date(daysBefore(start, -1));
		return figure("select count(distinct username) from PlayerStat where server=? and createtime>=? and createtime<? and lastlogintime<?", serverid, start, end, daysBefore(start, -days)).intValue();
	}

	public int getNologinNewUserRowNum(long serverid, Date regstarttime, Date regendtime, Date lastlogintime) {
		// between makes the registration range inclusive at both ends and binds it as Dates; only
		// the login limit is converted to milliseconds.
		return figure("select count(distinct username) from PlayerStat where server=? and createtime between ? and ? and lastlogintime<?", serverid, regstarttime, regendtime, lastlogintime.getTime()).intValue();
	}

	public List getNologinNewUsers(Date regstart, Date regend, Date logintime, long serverid) {
		// Returns UserStat entities, not players: each user once whose players on the server match
		// the registration range and login limit.
		return getHibernateTemplate().find("from UserStat where username in (select p.username from PlayerStat p where p.server=? and p.createtime between ? and ? and p.lastlogintime<?)",
				new Object[] { serverid, regstart, regend, logintime.getTime() });
	}

	/**
	 * Users with a player on the server created before befregtime that logged in between the two
	 * login times.
	 */
	public int getActiveOldUserNum(long serverid, Date loginstarttime, Date loginendtime, Date befregtime) {
		// Joins each player to its PlayerLogin rows by id; a user with several logins in the range
		// is still counted once through distinct username.
		return figure("select count(distinct p.username) from PlayerStat p, PlayerLogin l where l.playerid=p.id and p.server=? and p.createtime<? and l.logintime between ? and ?",
				serverid, befregtime, loginstarttime, loginendtime).intValue();
	}

	/**
	 * Of the users getActiveOldUserNum counts, those with no login after loginendtime.
	 */
	public int getNologinActiveOldUserNum(long serverid, Date befregtime, Date loginstarttime, Date loginendtime) {
		// Adds a lastlogintime limit of loginendtime in milliseconds. The parameter order differs
		// from getActiveOldUserNum, with befregtime second here.
		return figure("select count(distinct p.username) from PlayerStat p, PlayerLogin l where l.playerid=p.id and p.server=? and p.createtime<? and l.logintime between ? and ? and p.lastlogintime<=?",
				serverid, befregtime, loginstarttime, loginendtime, loginendtime.getTime()).intValue();
	}

	public int getRowNum(Date starttime, Date endtime) {
		// between includes both bounds, so a player created exactly at endtime is counted.
		return figure("select count(*) from PlayerStat where createtime between ? and ?", starttime, endtime).intValue();
	}

	public int getRowNum(Date starttime, Date endtime, long serverid) {
		return figure("select count(*) from PlayerStat where createtime between ? and ? and server=?", starttime, endtime, serverid).intValue();
	}

	public int getChannelRowNum(Date starttime, Date endtime, long channelid, long channelitemid) {
		// The channel counts narrow by channel alone or by channel and channelitem, with or
		// without a creation-time range.
		return figure("select count(*) from PlayerStat where createtime between ? and ? and channel=? and channelitem=?", starttime, endtime, channelid, channelitemid).intValue();
	}

	public int getChannelRowNum(Date starttime, Date endtime, long channelid) {
		return figure("select count(*) from PlayerStat where createtime between ? and ? and channel=?", starttime, endtime, channelid).intValue();
	}

	public int getChannelRowNum(long channelid, long channelitemid) {
		return figure("select count(*) from PlayerStat where channel=? and channelitem=?", channelid, channelitemid).intValue();
	}

	public int getChannelRowNum(long channelid) {
		return figure("select count(*) from PlayerStat where channel=?", channelid).intValue();
	}

	/**
	 * Players of the users registered between the two times.
	 */
	public int getNewUserPlayerNum(Date starttime, Date endtime) {
		// Counts players, not users: a user registered in the range who has three players adds 3.
		return figure("select count(*) from PlayerStat p, UserStat u where p.username=u.username and u.regtime between ? and ?", starttime, endtime).intValue();
	}

	public int getNewUserPlayerNum(Date starttime, Date endtime, long serverid) {
		return figure("select count(*) from PlayerStat p, UserStat u where p.username=u.username and u.regtime between ? and ? and p.server=?", starttime, endtime, serverid).intValue();
	}

	public long getNewPlayerMaxLevelSum(Date starttime, Date endtime, long serverid) {
		// These fragments are native SQL, so the names are table columns; Date values reach them
		// through sqlFigure's setParameter.
		return maxLevelSum("createtime between ? and ? and server=?", starttime, endtime, serverid);
	}

	public long getNewPlayerMaxLevelSum(Date starttime, Date endtime) {
		return maxLevelSum("createtime between ? and ?", starttime, endtime);
	}

	public long getPlayerMaxLevelSum() {
		// 1=1 keeps the spliced where clause valid when nothing is filtered.
		return maxLevelSum("1=1");
	}

	public long getChannelPlayerMaxLevelSum(long channelid, long channelitemid) {
		return maxLevelSum("channel=? and channelitem=?", channelid, channelitemid);
	}

	public long getChannelPlayerMaxLevelSum(long channelid) {
		return maxLevelSum("channel=?", channelid);
	}

	/**
	 * Distinct users that created a player between the two times.
	 */
	public int getNewPlayerUserNum(Date starttime, Date endtime, long serverid) {
		// Counts users once each, by the player's own createtime, while getNewUserPlayerNum counts
		// players by the user's regtime.
		return figure("select count(distinct username) from PlayerStat where createtime between ? and ? and server=?", starttime, endtime, serverid).intValue();
	}

	public int getNewPlayerUserNum(Date starttime, Date endtime) {
		return figure("select count(distinct username) from PlayerStat where createtime between ? and ?", starttime, endtime).intValue();
	}

	/**
	 * The UserStat rows of the users getNewPlayerUserNum counts.
	 */
	public List getNewPlayerUsers(Date starttime, Date endtime, long serverid) {
		// A user named many times by the subquery still comes back as one UserStat row through in.
		return getHibernateTemplate().find("from UserStat where username in (select p.username from PlayerStat p where p.createtime between ? and ? and p.server=?)",
				new Object[] { starttime, endtime, serverid });
	}

	public List getNewPlayerUsers(Date starttime, Date endtime) {
		return getHibernateTemplate().find("from UserStat where username in (select p.username from PlayerStat p where p.createtime between ? and ?)",
				new Object[] { starttime, endtime });
	}

	public HashMap<Integer, Integer> getPlayerSexMap() {
		// Each map is keyed by the grouped value with player counts; values absent from the data
		// have no key.
		return groupCount("select sex, count(*) from PlayerStat group by sex");
	}

	public HashMap<Integer, Integer> getPlayerPolcampMap() {
		return groupCount("select polcamp, count(*) from PlayerStat group by polcamp");
	}

	public HashMap<Integer, Integer> getPlayerCareerMap() {
		return groupCount("select career, count(*) from PlayerStat group by career");
	}

	public HashMap<Integer, Integer> getPlayerSexMap(long serverid) {
		return groupCount("select sex, count(*) from PlayerStat where server=? group by sex", serverid);
	}

	public HashMap<Integer, Integer> getPlayerPolcampMap(long serverid) {
		return groupCount("select polcamp, count(*) from PlayerStat where server=? group by polcamp", serverid);
	}

	public HashMap<Integer, Integer> getPlayerCareerMap(long serverid) {
		return groupCount("select career, count(*) from PlayerStat where server=? group by career", serverid);
	}

	public HashMap<Integer, Integer> getNewPlayerSexMap(Date starttime, Date endtime) {
		return groupCount("select sex, count(*) from PlayerStat where createtime between ? and ? group by sex", starttime, endtime);
	}

	public HashMap<Integer, Integer> getNewPlayerPolcampMap(Date starttime, Date endtime) {
		return groupCount("select polcamp, count(*) from PlayerStat where createtime between ? and ? group by polcamp", starttime, endtime);
	}

	public HashMap<Integer, Integer> getNewPlayerCareerMap(Date starttime, Date endtime) {
		return groupCount("select career, count(*) from PlayerStat where createtime between ? and ? group by career", starttime, endtime);
	}

	public HashMap<Integer, Integer> getNewPlayerSexMap(Date starttime, Date endtime, long serverid) {
		return groupCount("select sex, count(*) from PlayerStat where createtime between ? and ? and server=? group by sex", starttime, endtime, serverid);
	}

	public HashMap<Integer, Integer> getNewPlayerPolcampMap(Date starttime, Date endtime, long serverid) {
		return groupCount("select polcamp, count(*) from PlayerStat where createtime between ? and ? and server=? group by polcamp", starttime, endtime, serverid);
	}

	public HashMap<Integer, Integer> getNewPlayerCareerMap(Date starttime, Date endtime, long serverid) {
		return groupCount("select career, count(*) from PlayerStat where createtime between ? and ? and server=? group by career", starttime, endtime, serverid);
	}

	public HashMap<Integer, Integer> getNewUserPlayerSexMap(Date starttime, Date endtime) {
		// These join UserStat on username and filter by the user's regtime, so a player is counted
		// whenever its user registered in the range, whatever the player's own createtime.
		return groupCount("select p.sex, count(*) from PlayerStat p, UserStat u where p.username=u.username and u.regtime between ? and ? group by p.sex", starttime, endtime);
	}

	public HashMap<Integer, Integer> getNewUserPlayerPolcampMap(Date starttime, Date endtime) {
		return groupCount("select p.polcamp, count(*) from PlayerStat p, UserStat u where p.username=u.username and u.regtime between ? and ? group by p.polcamp", starttime, endtime);
	}

	public HashMap<Integer, Integer> getNewUserPlayerCareerMap(Date starttime, Date endtime) {
		return groupCount("select p.career, count(*) from PlayerStat p, UserStat u where p.username=u.username and u.regtime between ? and ? group by p.career", starttime, endtime);
	}

	public HashMap<Integer, Integer> getNewUserPlayerSexMap(Date starttime, Date endtime, long serverid) {
		return groupCount("select p.sex, count(*) from PlayerStat p, UserStat u where p.username=u.username and u.regtime between ? and ? and p.server=? group by p.sex", starttime, endtime, serverid);
	}

	public HashMap<Integer, Integer> getNewUserPlayerPolcampMap(Date starttime, Date endtime, long serverid) {
		return groupCount("select p.polcamp, count(*) from PlayerStat p, UserStat u where p.username=u.username and u.regtime between ? and ? and p.server=? group by p.polcamp", starttime, endtime, serverid);
	}

	public HashMap<Integer, Integer> getNewUserPlayerCareerMap(Date starttime, Date endtime, long serverid) {
		return groupCount("select p.career, count(*) from PlayerStat p, UserStat u where p.username=u.username and u.regtime between ? and ? and p.server=? group by p.career", starttime, endtime, serverid);
	}

	/**
	 * Players that last logged in between the two times, by the map they are on.
	 */
	public HashMap<Integer, Integer> getActivePlayerGameMap(Date starttime, Date endtime) {
		// lastlogintime holds milliseconds, so both Dates are converted with getTime.
		return groupCount("select map, count(*) from PlayerStat where lastlogintime between ? and ? group by map", starttime.getTime(), endtime.getTime());
	}

	public HashMap<Integer, Integer> getActivePlayerGameMap(Date starttime, Date endtime, long serverid) {
		return groupCount("select map, count(*) from PlayerStat where lastlogintime between ? and ? and server=? group by map", starttime.getTime(), endtime.getTime(), serverid);
	}

	/**
	 * Players created between the two times, by level.
	 */
	public HashMap<Integer, Long> getNewUserLevelMap(Date start, Date end) {
		// Keys are nowlevel values of the players created in the range; see levelCount.
		return levelCount("createtime between ? and ?", start, end);
	}

	public HashMap<Integer, Long> getNewUserLevelMap(Date start, Date end, long serverid) {
		return levelCount("createtime between ? and ? and server=?", start, end, serverid);
	}

	/**
	 * Players that have not logged in for nologindays days, by level.
	 */
	public HashMap<Integer, Long> getNoLoginLevelMap(int nologindays) {
		// The cut-off is taken from the current clock, not a report date, so the same call gives
		// different counts as time passes.
		return levelCount("lastlogintime<?", daysBefore(new Date(), nologindays));
	}

	public HashMap<Integer, Long> getNoLoginLevelMap(int nologindays, long serverid) {
		return levelCount("lastlogintime<? and server=?", daysBefore(new Date(), nologindays), serverid);
	}

	public HashMap<Integer, Long> getNoLoginLevelMapByChannel(int nologindays, long channel) {
		return levelCount("lastlogintime<? and channel=?", daysBefore(new Date(), nologindays), channel);
	}

	public HashMap<Integer, Long> getNoLoginLevelMapByChannel(int nologindays, long channel, long channelitem) {
		return levelCount("lastlogintime<? and channel=? and channelitem=?", daysBefore(new Date(), nologindays), channel, channelitem);
	}

	/**
	 * Fetches the bean registered under the id PlayerStatDAO; the cast fails if that bean has
	 * another type.
	 */
	public static PlayerStatDAO getFromApplicationContext(
			ApplicationContext ctx) {
		return (PlayerStatDAO) ctx.getBean("PlayerStatDAO");
	}
}
