package com.brivavex.stat.sanguo.DAO;

import com.brivavex.stat.sanguo.entity.Player;

public interface PlayerDao {

	public Player addPlayer(Player player);

	public boolean updatePlayer(Player player);

	public boolean removePlayer(Player player);

	public Player getPlayer(String playerId);
	
	/**
	 * The name lookup takes the server as well as the player name.
	 */
	public Player getPlayerByPlayerName(String playerName,String server);
	
	public Player getPlayer(Player player);

}
