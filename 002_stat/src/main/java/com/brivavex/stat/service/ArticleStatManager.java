/*
 * Keeps ArticleStat records behind an ArticleStatDAO, with a static LRU cache keyed by id used
 * only for single-record create, read, update and delete. The statistics queries (sorted article
 * lists, average level and price, buy count, expense and level maps) go straight to the DAO with
 * no caching. The DAO must be injected through setArticleStatDAO, and initialize() must run before
 * any cached method or getInstance(), because it creates the cache and registers this object as
 * the singleton.
 */
package com.brivavex.stat.service;

import com.brivavex.stat.dao.ArticleStatDAO;
import com.brivavex.stat.model.ArticleStat;
import com.brivavex.tools.cache.LruMapCache;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ArticleStatManager {

	
	/**
	 * Stays null until initialize() runs, so getInstance() returns null before then.
	 */
	protected static ArticleStatManager m_self = null;
	protected final static Log log = LogFactory.getLog(ArticleStatManager.class);
	/**
	 * Static, so one cache is shared by every instance and is replaced each time initialize()
	 * runs; any cache call before that throws NullPointerException.
	 */
	protected static LruMapCache mCache;
	
	protected ArticleStatDAO articleStatDAO;

	

	public static ArticleStatManager getInstance(){
		return m_self;
	}
	
	
	
	public void initialize() throws Exception{
		mCache = new LruMapCache();
		m_self = this;
		System.out.println(
				"["+ArticleStatManager.class.getName()+"] [initialized]");
		log.info("["+ArticleStatManager.class.getName()+"] [initialized]");
	}

	
	/**
	 * The id is read after save returns, so the cache key is the id the object carries once saved.
	 */
	public ArticleStat createArticleStat(ArticleStat articleStat){
		articleStatDAO.save(articleStat);
		mCache.__put(articleStat.getId(),articleStat);
		return articleStat;
	}
	
	/**
	 * A hit returns without touching the DAO; on a miss only a non-null result is cached, so an
	 * unknown id goes to the DAO on every call.
	 */
	public ArticleStat getArticleStat(long id){
		if (mCache.__get(id) != null){
			return (ArticleStat)mCache.__get(id);
		}
		ArticleStat articleStat = articleStatDAO.findById(id);
		if (articleStat != null){
			mCache.__put(articleStat.getId(),articleStat);
		}
		return articleStat;
	}
	
	
	public int getCount(){
		return articleStatDAO.getRowNum();
	}
	
	public List getArticleStats(int start,int length){
		return articleStatDAO.findPageRows(start,length);
	}
	
	/**
	 * The entry is evicted rather than replaced, so the next getArticleStat reloads the record
	 * through the DAO.
	 */
	public void updateArticleStat(ArticleStat articleStat){
		articleStatDAO.attachDirty(articleStat);
		mCache.remove(articleStat.getId());
	}

	/**
	 * An id with no record does nothing; otherwise the record is deleted and its cache entry
	 * removed.
	 */
	public void deleteArticleStat(long id){
		ArticleStat articleStat = getArticleStat(id);
		if (articleStat != null){
			articleStatDAO.delete(getArticleStat(id));
			mCache.remove(articleStat.getId());
		}
	}
	
	
	/**
	 * Each query has a twin overload that also takes a serverid and hands it to the DAO's matching
	 * method.
	 */
	public List<String> getSortedArticles(Date startdate, Date enddate, int currencyType){
		return articleStatDAO.getSortedArticles(startdate,enddate,currencyType);
	}
	
	public List<String> getSortedArticles(Date startdate, Date enddate, int currencyType,long serverid){
		return articleStatDAO.getSortedArticles(startdate,enddate,currencyType,serverid);
	}
	
	public float getBuyAvgLevel(String article, Date startdate, Date enddate, int currencyType){
		return articleStatDAO.getBuyAvgLevel(article, startdate, enddate, currencyType);
	}
	
	
	public float getBuyAvgLevel(String article, Date startdate, Date enddate, int currencyType,long serverid){
		return articleStatDAO.getBuyAvgLevel(article, startdate, enddate, currencyType,serverid);
	}
	
	public float getBuyAvgPrice(String article, Date startdate, Date enddate, int currencyType){
		return articleStatDAO.getBuyAvgPrice(article, startdate, enddate, currencyType);
	}
	
	public float getBuyAvgPrice(String article, Date startdate, Date enddate, int currencyType,long serverid){
		return articleStatDAO.getBuyAvgPrice(article, startdate, enddate, currencyType,serverid);
	}
	
	public long getBuyCount(String article, Date startdate, Date enddate, int currencyType){
		return articleStatDAO.getBuyCount(article, startdate, enddate, currencyType);
	}
	
	public long getBuyCount(String article, Date startdate, Date enddate, int currencyType,long serverid){
		return articleStatDAO.getBuyCount(article, startdate, enddate, currencyType,serverid);
	}
	
	public long getBuyExpense(String article, Date startdate, Date enddate, int currencyType){
		return articleStatDAO.getBuyExpense(article, startdate, enddate, currencyType);
	}
	
	public long getBuyExpense(String article, Date startdate, Date enddate, int currencyType,long serverid){
		return articleStatDAO.getBuyExpense(article, startdate, enddate, currencyType,serverid);
	}
	
	
	public HashMap<Integer,Long> getBuyLevelMap(String article, Date startdate, Date enddate, int currencyType){
		return articleStatDAO.getBuyLevelMap(article, startdate, enddate, currencyType);
	}
	
	public HashMap<Integer,Long> getBuyLevelMap(String article, Date startdate, Date enddate, int currencyType,long serverid){
		return articleStatDAO.getBuyLevelMap(article, startdate, enddate, currencyType,serverid);
	}
	
	public ArticleStatDAO getArticleStatDAO() {
		return articleStatDAO;
	}

	public void setArticleStatDAO(ArticleStatDAO articleStatDAO) {
		this.articleStatDAO = articleStatDAO;
	}




	
	
}
