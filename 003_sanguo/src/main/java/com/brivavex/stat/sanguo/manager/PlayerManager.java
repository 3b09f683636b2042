/*
 * Contract for adding, updating, removing and finding Player records, looked up by id, by a sample
 * record, or by player name within a server.
 */
package com.brivavex.stat.sanguo.manager;

import com.brivavex.stat.sanguo.entity.Player;

public interface PlayerManager {
	
	public Player addPlayer(Player player);
	
	public boolean updatePlayer(Player player);
	
	public boolean removePlayer(Player player);
	
	public Player getPlayer(String id);
	
	public Player getPlayerByPlayerName(String playerName, String server);
	
	public Player getPlayer(Player player);
	
}
