/*
 * Stores players in TPLAYER and maps rows back to Player through ROW. Insert and update share
 * values(), which yields the twelve column values in COLUMNS order; update appends the id as a
 * thirteenth parameter for its where clause. A player can be found by id, or by name and server.
 */
package com.brivavex.stat.sanguo.DAO.Impl;

import com.brivavex.stat.sanguo.DAO.PlayerDao;
import com.brivavex.stat.sanguo.entity.Player;

/**
 * Players in TPLAYER.
 */
public class PlayerDaoImpl extends BaseDaoImpl implements PlayerDao {

	/**
	 * The order here must match the order of values() and the update statement, because parameters
	 * are bound by position.
	 */
	private static final String COLUMNS = "GAME, PLAYER_NAME, SEVER, USER_NAME, CHANNEL, DISTRICT, MODEL, SEX, NATION, CURRENT_LEVEL, REGISTRATION_DATE, LAST_LOGIN_DATE";

	private static final Row<Player> ROW = rs -> {
		Player p = new Player();
		p.setId(rs.getLong("ID"));
		p.setGame(rs.getString("GAME"));
		p.setPlayerName(rs.getString("PLAYER_NAME"));
		p.setSever(rs.getString("SEVER"));
		p.setUserName(rs.getString("USER_NAME"));
		p.setChannel(rs.getString("CHANNEL"));
		p.setDistrict(rs.getString("DISTRICT"));
		p.setModel(rs.getString("MODEL"));
		p.setSex(rs.getString("SEX"));
		p.setNation(rs.getString("NATION"));
		p.setCurrentLevel(rs.getString("CURRENT_LEVEL"));
		p.setRegistrationDate(rs.getTimestamp("REGISTRATION_DATE"));
		p.setLastLoginDate(rs.getTimestamp("LAST_LOGIN_DATE"));
		return p;
	};

	/**
	 * Extra arguments follow the twelve column values: values(p, 7) returns thirteen entries whose
	 * last is 7. The copyOf call pads the array with nulls, and arraycopy fills that padding. The
	 * two dates go through time() before binding.
	 */
	private Object[] values(Player p, Object... more) {
		Object[] v = { p.getGame(), p.getPlayerName(), p.getSever(), p.getUserName(), p.getChannel(), p.getDistrict(),
				p.getModel(), p.getSex(), p.getNation(), p.getCurrentLevel(), time(p.getRegistrationDate()),
				time(p.getLastLoginDate()) };
		Object[] all = java.util.Arrays.copyOf(v, v.length + more.length);
		System.arraycopy(more, 0, all, v.length, more.length);
		return all;
	}

	public Player addPlayer(Player player) {
		// The value returned by insert becomes the id that updatePlayer and removePlayer later
		// match on.
		player.setId(insert("insert into TPLAYER (" + COLUMNS + ") values (?,?,?,?,?,?,?,?,?,?,?,?)", values(player)));
		return player;
	}

	public boolean updatePlayer(Player player) {
		return update("update TPLAYER set GAME=?, PLAYER_NAME=?, SEVER=?, USER_NAME=?, CHANNEL=?, DISTRICT=?, MODEL=?, SEX=?, NATION=?, CURRENT_LEVEL=?, REGISTRATION_DATE=?, LAST_LOGIN_DATE=? where ID=?",
				values(player, player.getId())) > 0;
	}

	public boolean removePlayer(Player player) {
		return update("delete from TPLAYER where ID=?", player.getId()) > 0;
	}

	public Player getPlayer(String playerId) {
		return first("select * from TPLAYER where ID=?", ROW, playerId);
	}

	/** The player of that name on that server. */
	public Player getPlayerByPlayerName(String playerName, String server) {
		return first("select * from TPLAYER where PLAYER_NAME=? and SEVER=?", ROW, playerName, server);
	}

	public Player getPlayer(Player player) {
		// Looks up by name and server, not by id, so it finds the stored row for a Player that has
		// no id yet.
		return getPlayerByPlayerName(player.getPlayerName(), player.getSever());
	}
}
