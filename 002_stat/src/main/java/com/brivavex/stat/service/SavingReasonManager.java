/*
 * Keeps SavingReason rows, each cached under its id and its name in an LruMapCache, and resolves
 * names to ids. Lookups try the cache and then the DAO, caching what they load. createSavingReason
 * refuses a name that already exists, while update and delete write through to the DAO and evict
 * the cached keys. getTypeIds turns an array of names into ids and marks unknown names with -1.
 * initialize must run before any lookup, since it creates the cache.
 */
package com.brivavex.stat.service;

import com.brivavex.stat.dao.SavingReasonDAO;
import com.brivavex.stat.model.SavingReason;
import com.brivavex.tools.cache.LruMapCache;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * SavingReason Manager
 *
 *
 */
public class SavingReasonManager
{
    protected static SavingReasonManager m_self = null;

    protected static final Log log = LogFactory.getLog(SavingReasonManager.class);

    protected static LruMapCache mCache;

    protected SavingReasonDAO savingReasonDAO;


    /**
     * Returns null until initialize has assigned m_self.
     */
    public static SavingReasonManager getInstance()
    {
        return m_self;
    }
    
    public void initialize() throws Exception
    {   
    	mCache = new LruMapCache();
        m_self = this;
        System.out.println("["+SavingReasonManager.class.getName()+"] [initialized]");   
        log.info("["+SavingReasonManager.class.getName()+"] [initialized]");
    }
    
    /**
     * Returns null without saving when the name is already known to the cache or the DAO; only a
     * new name gets back the saved object.
     */
    public SavingReason createSavingReason(SavingReason savingReason) 
    {     
    	SavingReason s = getSavingReason(savingReason.getName());
    	if(s != null){
    		return null;
    	}
         	    	    	
        savingReasonDAO.save(savingReason);
        
    	// Cached after save, so the id key uses the id as it stands once the DAO has stored the
    	// record.
    	mCache.__put(savingReason.getId(),savingReason);
    	mCache.__put(savingReason.getName(),savingReason);

        return savingReason;
    }

    public SavingReason getSavingReason(long id)
    {    	
    	// A miss loads from the DAO, and a found row is cached under both its id and its name, so
    	// a later lookup by name hits the cache.
    	if(mCache.__get(id) != null){
    		return (SavingReason)mCache.__get(id);
    	}
    	SavingReason savingReason = savingReasonDAO.findById(id);
        if(savingReason != null){
        	mCache.__put(savingReason.getId(),savingReason);   
        	mCache.__put(savingReason.getName(),savingReason);  
        }    
        return savingReason; 
    }

    /**
     * When findByName returns several rows, only the first is used and cached.
     */
    public SavingReason getSavingReason(String name)
    {
    	if(mCache.__get(name) != null){
    		return (SavingReason)mCache.__get(name);
    	}
    	List list = savingReasonDAO.findByName(name);
        if(list.size()>0){
        	SavingReason savingReason = (SavingReason)list.get(0);
        	mCache.__put(savingReason.getId(),savingReason);   
        	mCache.__put(savingReason.getName(),savingReason);  
        	return savingReason;
        }		
    	return null;
    }
    public int getCount()
    {
    	return savingReasonDAO.getRowNum();
    }
    public List getSavingReasons()
    {
        return savingReasonDAO.findAll();
    }
    public List getSavingReasons(int start,int length)
    {
        return savingReasonDAO.findPageRows(start,length);    	    	
    }
    
    /**
     * Each position in the result matches the name at the same index. Example: {"a","x"}, where
     * only "a" exists with id 7, gives {7, -1}; an empty array gives an empty array.
     */
    public long[] getTypeIds(String[] types)
    {
    	long typeids[] = new long[types.length];
    	for(int i=0;i<types.length;i++){
    		SavingReason r = getSavingReason(types[i]);
    		if(r != null){
    			typeids[i] = r.getId();
    		}else{
    			typeids[i] = -1;
    		}
    	}
    	return typeids;
    }

    /**
     * Writes through, then evicts both keys, and the name stored before a rename, so the next
     * lookup reloads from the DAO.
     */
    public void updateSavingReason(SavingReason d)
    {                
    	SavingReason old = savingReasonDAO.findById(d.getId());
        savingReasonDAO.attachDirty(d);
    	mCache.remove(d.getId());
    	mCache.remove(d.getName());
    	if(old != null) mCache.remove(old.getName());
    }

    public void deleteSavingReason(long id)
    {
    	// An unknown id does nothing; both keys are evicted after the delete, so later lookups go
    	// to the DAO.
    	SavingReason d = getSavingReason(id);
    	if(d != null){
    		savingReasonDAO.delete(getSavingReason(id));
    		mCache.remove(d.getId());
    		mCache.remove(d.getName());
    	}
    	
    }
  
    public SavingReasonDAO getSavingReasonDAO()
    {
        return savingReasonDAO;
    }

    /**
     * Must be set before initialize is followed by any lookup, since every cache miss reads
     * through this DAO.
     */
    public void setSavingReasonDAO(SavingReasonDAO SavingReasonDAO)
    {
        this.savingReasonDAO = SavingReasonDAO;
    }    
}
