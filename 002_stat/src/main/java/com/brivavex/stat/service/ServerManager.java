/*
 * Looks up servers through ServerDAO with an LRU cache in front, where a server loaded by either
 * lookup is cached under both its id and its name so later lookups of either kind hit. initialize
 * must run before any other call, because it creates the cache and publishes the instance that
 * getInstance returns. Writes go to the DAO first and then evict the cached entries, so the next
 * read reloads from storage.
 */
package com.brivavex.stat.service;

import com.brivavex.stat.dao.ServerDAO;
import com.brivavex.stat.model.Server;
import com.brivavex.tools.cache.LruMapCache;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ServerManager {
	
    
    /**
     * Null until initialize runs.
     */
    protected static ServerManager m_self = null;
    
    protected static final Log log = LogFactory.getLog(ServerManager.class);
    
    /**
     * Static, so every instance shares one cache; Long ids and String names are stored side by
     * side as keys.
     */
    protected static LruMapCache mCache;
    
    protected ServerDAO ServerDAO;
    
    public static ServerManager getInstance() {
        return m_self;
    }
    
    public void initialize() throws Exception {
            
        mCache = new LruMapCache();
            
            
        m_self = this;
        System.out.println(
            "[" + ServerManager.class.getName() + "] [initialized]");
        log.info("[" + ServerManager.class.getName() + "] [initialized]");
    }
    
    public Server createServer(Server Server) {
        // A name already known to the cache or the DAO makes this return null without saving
        // anything.
        if(getServer(Server.getName()) != null) return null;
        ServerDAO.save(Server);
        // Only the id key is cached here; the name key is added the first time getServer(String)
        // loads this server.
        mCache.__put(Server.getId(), Server);
        return Server;
    }

    public Server getServer(long id) {
        if(mCache.__get(id) != null) {
            return (Server)mCache.__get(id);
        }
        Server Server = ServerDAO.findById(id);
        if(Server!=null) {
            mCache.__put(Server.getId(), Server);
            mCache.__put(Server.getName(), Server);
        }
        return Server;
    }
    
    public Server getServer(String name) {
        if(mCache.__get(name) != null) {
            return (Server)mCache.__get(name);
        }
        List list = ServerDAO.findByName(name);
        // When several rows share the name, the first row returned by the DAO is used and cached.
        if(list.size()>0) {
            Server Server = (Server)list.get(0);
            mCache.__put(Server.getId(), Server);
            mCache.__put(Server.getName(), Server);
            return Server;
        }
        return null; 
    }
    
    public int getCount() {
        return ServerDAO.getRowNum();
    }
    
    public List<Server> getServers() {
        return ServerDAO.findAll();
    }
    
    public List getServers(int start,int length) {
        return ServerDAO.findPageRows(start,length);
    }
    
    public void updateServer(Server Server)
    {
        // the stored row gives the name the server was cached under before a rename
        Server old = ServerDAO.findById(Server.getId());
        ServerDAO.attachDirty(Server);
        // Evicting instead of re-putting means the next getServer reads the row as the DAO now
        // holds it.
        mCache.remove(Server.getId());
        mCache.remove(Server.getName());
        if(old != null) mCache.remove(old.getName());
    }
    
    public void deleteServer(long id) {
        Server Server = getServer(id);
        if(Server != null) {
            ServerDAO.delete(getServer(id));
            mCache.remove(Server.getId());
            mCache.remove(Server.getName());
        }
    }
    
    public ServerDAO getServerDAO()
    {
        return this.ServerDAO;
    }
    
    public void setServerDAO(ServerDAO ServerDAO)
    {
        this.ServerDAO = ServerDAO;
    }
}
