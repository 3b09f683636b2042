/*
 * Builds one report per server per day from dated log files. execute takes a date, or "-1" for
 * yesterday, plus a log directory, builds the file paths, and calls start. start runs run on a new
 * thread unless the static running flag says a run is already under way. run parses the create,
 * login, expense and logout logs into maps keyed by server name. It then merges those maps into a
 * ServerReport for each server that ServerManager returns and saves it through
 * ServerReportManager.
 */
package com.brivavex.stat.operate;

import com.brivavex.stat.model.Server;
import com.brivavex.stat.model.ServerReport;
import com.brivavex.stat.service.ServerManager;
import com.brivavex.stat.service.ServerReportManager;
import com.brivavex.tools.text.DateUtil;
import com.brivavex.tools.text.StringUtil;
import com.brivavex.tools.timer.Executable;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 服务器每天的统计
 *
 */
public class ServerReportStater implements Executable, Runnable{
	protected static final Log log = LogFactory.getLog(ServerReportStater.class);
	/**
	 * The date is a "yyyy-MM-dd" style string. If args[0] is neither digit groups nor "-1", it
	 * keeps its previous value, which is null on the first call.
	 */
	private String date;
	
	private String logRoot = "";
	
	/**
	 * These defaults are replaced in execute with full paths under logRoot.
	 */
	private String playerCreateFile = "playerCreateFlow.log";
	private String playerLogoutFile = "playerLogoutFlow.log";
	private String savingYuanbaoFile = "savingYuanbaoFlow.log";
	private String playerLoginFile = "playerLoginFlow.log";
	private String expenseFile = "expenseFlow.log";
	
	/**
	 * The flag is static, so it is shared by all instances. It is cleared only at the end of run.
	 */
	private static boolean running = false;
	@Override
	public void execute(String[] args) {
		// args must hold at least two entries: the date selector and then the log root directory.
		String str = args[0];
		// The pattern accepts any three dash-separated digit groups and does not check month or
		// day ranges.
		if (str.matches("\\d+-\\d+-\\d+")) {
			date = str;
		} else if (str.equals("-1")) {
			// Subtracting one day from the current calendar time gives yesterday's date.
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.DAY_OF_YEAR, -1);
			date = DateUtil.formatDate(cal.getTime(), "yyyy-MM-dd");
		}
		
		logRoot = args[1];
		// For example, logRoot "/logs" gives "/logs/playerCreateFlow.log.<date>"; the scheduler
		// runs the same instance every day, so the names are built from the plain file names.
		playerCreateFile = logRoot+"/playerCreateFlow.log."+date;
		playerLogoutFile = logRoot+"/playerLogoutFlow.log."+date;
		savingYuanbaoFile = logRoot+"/savingYuanbaoFlow.log."+date;
		playerLoginFile = logRoot+"/playerLoginFlow.log."+date;
		expenseFile = logRoot+"/expenseFlow.log."+date;
		start();
	}
	
	public void start() {
		if (!running) {
			running = true;
			Thread t = new Thread(this);
			t.start();
		}
	}
	
	@Override
	public void run() {
		log.info("[开始统计] ["+date+"]");
		// The four parsers run one after another on this thread. A missing file makes its parser
		// return an empty map, so every server then gets zeros for that part of the report.
		HashMap<String, Integer> newPlayerMap = statNewPlayerInfo();
		HashMap<String, HashMap<String, Integer>> loginInfoMap = statLoginInfo();
		HashMap<String, HashMap<String, Integer>> playerExpenseMap = statPlayerExpenseInfo();
		HashMap<String, Long> onlineTimeMap = statOnlineTimeInfo();
		ServerManager smanager = ServerManager.getInstance();
		List<Server> slist = smanager.getServers();
		ServerReportManager rmanager = ServerReportManager.getInstance();
		// Each server has its own try block, so an error on one server is logged and the loop
		// moves on to the next.
		for(Server server:slist) {
			try {
				// Servers are looked up by name, so a name in the logs must equal server.getName()
				// exactly to be counted.
				Integer newplayer = newPlayerMap.get(server.getName());
				int newplayernum = 0;
				if (newplayer != null) {
					newplayernum = newplayer;
				}
				HashMap<String, Integer> loginPlayerMap = loginInfoMap.get(server.getName());
				int loginplayer = 0;
				int logintimes = 0;
				if (loginPlayerMap != null) {
					// Distinct players give loginplayer, and the per-player counts are summed into
					// logintimes. For example, A logging in twice and B once gives loginplayer 2
					// and logintimes 3.
					loginplayer = loginPlayerMap.size(); 
					Integer[] ltimes = loginPlayerMap.values().toArray(new Integer[0]);
					for(Integer ltime : ltimes) {
						logintimes += ltime;
					}
				}
				HashMap<String, Integer> playerExpenseInfoMap = playerExpenseMap.get(server.getName());
				int expensePlayer = 0;
				int expenseBalance = 0;
				if (playerExpenseInfoMap != null) {
					expensePlayer = playerExpenseInfoMap.size();
					Integer[] bb = playerExpenseInfoMap.values().toArray(new Integer[0]);
					for(Integer b : bb) {
						expenseBalance += b;
					}
				}
				Long onlinetimeInfo = onlineTimeMap.get(server.getName());
				long onlinetime = 0;
				if (onlinetimeInfo != null) {
					onlinetime = onlinetimeInfo;
				}
				long avgonlinetime = 0;
				// This is integer division of total online time by distinct login players: 1000
				// over 3 players gives 333. The guard keeps a server with no logins at 0 instead
				// of dividing by zero.
				if (loginplayer >  0) {
					avgonlinetime = onlinetime/loginplayer;
				}
				ServerReport report = new ServerReport();
				report.setAvgonlinetime(avgonlinetime);
				// createdate is parsed back from the same date string that named the log files.
				report.setCreatedate(DateUtil.parseDate(date,"yyyy-MM-dd"));
				report.setExpensebalance((long) expenseBalance);
				report.setExpenseplayernum((long) expensePlayer);
				report.setLoginplayernum((long) loginplayer);
				report.setLogintimes((long) logintimes);
				report.setNewplayernum((long) newplayernum);
				report.setOnlinetime(onlinetime);
				report.setServer(server.getId());
				rmanager.createServerReport(report);
				log.info("[创建服务器统计] ["+date +"] ["+ server.getName() + "] [新玩家数量:" + newplayernum+"] [登陆玩家数量:" + loginplayer + "] "+
						"[登陆次数:" + logintimes + "] [在线时长:" + onlinetime + "] [平均在线时长" + avgonlinetime + "] [消费用户:" + expensePlayer + "] "+
						"[消费总额:"+expenseBalance + "]");
			} catch(Exception e) {
				e.printStackTrace();
				log.error(StringUtil.getStackTrace(e));
			}
		}
		// Clearing the flag lets the next execute start a new run.
		running = false;
	}
	
	/**
	 * Counts new players per server: each line containing "玩家名" adds one to its server's count.
	 */
	private HashMap<String, Integer> statNewPlayerInfo() {
		HashMap<String, Integer> map = new HashMap(); 
        try { 
            BufferedReader reader = new BufferedReader(new FileReader(playerCreateFile)); 
            String line = null; 
            while((line = reader.readLine()) != null) {
            	// Lines without the player-name marker are skipped in all four parsers.
            	if (line.indexOf("玩家名") == -1) {
            		continue;
            	}
            	try {
            		// Splitting on "[" makes element 5 look like "label:s1]". The text after ':'
            		// is then "s1]", and its last character is cut below.
            		String server = line.split("\\[")[5].trim();
            		server = server.split(":")[1].trim();
            		// strip the trailing "]"
            		server = server.substring(0,server.length()-1);
            		Integer count = map.get(server);
            		if (count == null) {
            			count = 0;
            		}
            		map.put(server, count+1);
            	} catch(Exception e) {
            		e.printStackTrace();
            		log.error(e);
            	}
            }
            reader.close();
        }catch(Exception e) {
        	e.printStackTrace();
        }
        return map;
	}
	
	/**
	 * Builds a map from server name to player name to that player's login count for the day.
	 */
	private HashMap<String, HashMap<String, Integer>> statLoginInfo() {
		HashMap<String, HashMap<String, Integer>> map = new HashMap();
        try { 
            BufferedReader reader = new BufferedReader(new FileReader(playerLoginFile)); 
            String line = null; 
            while((line = reader.readLine()) != null) {
            	if (line.indexOf("玩家名") == -1) {
            		continue;
            	}
            	try {
            		// Splitting on "]" leaves each field as "[label:value"; the value is the text
            		// after ':'. Field 2 holds the player and field 4 the server.
            		String[] fields = line.split("]");
            		if (fields.length > 3) {
            			String player = fields[2].trim();
            			// Only the text between the first and second ':' is kept, so a value
            			// containing ':' is cut short.
            			player = player.split(":")[1];
            			String server = fields[4].trim();
            			server = server.split(":")[1];
            			HashMap<String, Integer> pmap = map.get(server);
            			if (pmap == null) {
            				pmap = new HashMap<String, Integer>();
            			}
            			Integer count = pmap.get(player);
            			if (count == null) {
            				count = 0;
            			}
            			pmap.put(player, count+1);
            			// The map is written back because a new inner map exists only locally
            			// until it is put.
            			map.put(server, pmap);
            		}
            		
            	} catch(Exception e) {
            		e.printStackTrace();
            		log.error(e);
            	}
            }
            reader.close();
        }catch(Exception e) {
        	e.printStackTrace();
        }
        return map;
	}
	
	/**
	 * Builds a map from server name to player name to the sum of the integer amounts in field 12.
	 * For example, spends of 30 and 20 by one player store 50.
	 */
	private HashMap<String, HashMap<String, Integer>> statPlayerExpenseInfo() {
		HashMap<String, HashMap<String, Integer>> map = new HashMap();
        try { 
            BufferedReader reader = new BufferedReader(new FileReader(expenseFile)); 
            String line = null; 
            while((line = reader.readLine()) != null) {
            	if (line.indexOf("玩家名") == -1) {
            		continue;
            	}
            	try {
            		String[] fields = line.split("]");
            		if (fields.length > 3) {
            			String player = fields[2].trim();
            			player = player.split(":")[1];
            			String server = fields[4].trim();
            			server = server.split(":")[1];
            			String balance = fields[12].trim();
            			balance = balance.split(":")[1];
            			// A non-integer amount throws here, and the inner catch skips that line.
            			Integer b = Integer.parseInt(balance);
            			HashMap<String, Integer> pmap = map.get(server);
            			if (pmap == null) {
            				pmap = new HashMap<String, Integer>();
            			}
            			Integer bb = pmap.get(player);
            			if (bb == null) {
            				bb = 0;
            			}
            			pmap.put(player, (bb+b));
            			map.put(server, pmap);
            		}
            	} catch(Exception e) {
            		e.printStackTrace();
            		log.error(e);
            	}
            }
            reader.close();
        }catch(Exception e) {
        	e.printStackTrace();
        }
        return map;
	}
	
	/**
	 * Sums the integer in field 14 of each logout line into a running Long total per server name.
	 */
	private HashMap<String, Long> statOnlineTimeInfo() {
		HashMap<String, Long> map = new HashMap();
        try { 
            BufferedReader reader = new BufferedReader(new FileReader(playerLogoutFile)); 
            String line = null; 
            while((line = reader.readLine()) != null) {
            	if (line.indexOf("玩家名") == -1) {
            		continue;
            	}
            	try {
            		String[] fields = line.split("]");
            		// A line needs at least 15 "]"-separated fields before field 14 is read.
            		if (fields.length > 14) {
            			String t = fields[14];
            			t = t.split(":")[1];
            			int tt = Integer.parseInt(t);
            			String server = fields[4];
            			server = server.split(":")[1];
            			server = server.substring(0,server.length());
            			Long time = map.get(server);
            			if (time == null) {
            				time = 0l;
            			}
            			time += tt;
            			map.put(server, time);
            		}
            	} catch(Exception e) {
            		e.printStackTrace();
            		log.error(e);
            	}
            }
            reader.close();
        }catch(Exception e) {
        	e.printStackTrace();
        }
        return map;
	}
}
