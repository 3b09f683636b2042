/*
 * Implements PlayerManager by forwarding to an injected PlayerDao, and adds a batch upsert that
 * matches players by name and server. addOrUpdatePlayer relies on getPlayerByPlayerName, whose
 * empty-input guard means a player without a name or server is always inserted as new.
 */
package com.brivavex.stat.sanguo.manager.Impl;

import com.brivavex.stat.sanguo.DAO.PlayerDao;
import com.brivavex.stat.sanguo.entity.Player;
import com.brivavex.stat.sanguo.manager.PlayerManager;

import java.util.ArrayList;

import org.apache.axis.utils.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PlayerManagerImpl implements PlayerManager{
	private static Log log = LogFactory.getLog(PlayerManagerImpl.class.getName());
	
	
	
	private PlayerDao playerDao;
	
	
	
	
	public void addOrUpdatePlayer(ArrayList<Player> playerList) {
		// playerList must be non-null because it is iterated directly. An empty list does nothing.
		for (Player player : playerList) {
			String playerName = player.getPlayerName();
			String sever = player.getSever();
			Player temp = getPlayerByPlayerName(playerName,sever);
			if(temp != null) {
				//update
				player.setId(temp.getId());
				updatePlayer(player);
			}else{
				//insert
				addPlayer(player);
			}
		}
		
	}
	
	@Override
	public Player addPlayer(Player player) {
		return playerDao.addPlayer(player);
	}

	@Override
	public Player getPlayer(Player player) {
		return playerDao.getPlayer(player);
	}

	@Override
	public Player getPlayer(String id) {
		return playerDao.getPlayer(id);
	}

	@Override
	public Player getPlayerByPlayerName(String playerName,String server) {
		// Returning null for a null or empty name or server skips the DAO query, and
		// addOrUpdatePlayer then treats that player as new.
		if(StringUtils.isEmpty(playerName) || StringUtils.isEmpty(server)){
			return null;
		}
		return playerDao.getPlayerByPlayerName(playerName,server);
	}

	@Override
	public boolean removePlayer(Player player) {
		return playerDao.removePlayer(player);
	}

	@Override
	public boolean updatePlayer(Player player) {
		return playerDao.updatePlayer(player);
	}

	public PlayerDao getPlayerDao() {
		return playerDao;
	}

	public void setPlayerDao(PlayerDao playerDao) {
		this.playerDao = playerDao;
	}

}
