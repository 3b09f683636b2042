/*
 * Runs a sample game-server session against a stat server. Flows are built and handed to
 * StatClientService under the game key demo, which is tied to the one StatConnector, and main
 * waits for the demo queue to empty before calling stop. The sequence follows one account through
 * a day: registration, two characters created and logged in, a level-up, a logout, an online count
 * and a recharge sent twice. It then sends a rename, a shop purchase, currency gained and spent,
 * and one flow of each remaining kind.
 */
package com.brivavex.stat.client;

import com.brivavex.stat.model.*;
import com.brivavex.stat.transport.StatConnector;

import java.util.HashMap;
import java.util.Map;

/**
 * A game server's part: one StatClientService with a StatConnector for the game "demo", sending a
 * user's day to the stat server. Args: [host] [port] (default 127.0.0.1 8899).
 */
public class ClientExample {

	public static void main(String[] args) throws Exception {
		String host = args.length > 0 ? args[0] : "127.0.0.1";
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 8899;
		// Every send call below names the game demo, the key under which this connector is stored.
		Map<String, StatConnector> connectors = new HashMap<String, StatConnector>();
		connectors.put("demo", new StatConnector(host, port));
		StatClientService service = new StatClientService();
		service.setStatConnectorMap(connectors);
		service.setOpenning(true);
		service.initialize();

		// Seconds since the epoch make the account name new on each run, unless two runs start
		// within the same second.
		String user = "demo" + System.currentTimeMillis() / 1000, server = "一区", map = "长安";
		long now = System.currentTimeMillis();

		PassportRegisterFlow reg = new PassportRegisterFlow();
		reg.setUsername(user);
		reg.setChannel("ch01");
		reg.setChannelname("官网");
		reg.setChannelitem("ch01-a");
		reg.setChannelitemname("首页");
		reg.setProvince("北京");
		reg.setCity("北京");
		reg.setQuickreg(true);
		reg.setPhone("13800000000");
		reg.setTime(now);
		service.sendPassportRegisterFlow("demo", reg);

		// Each character is created and then logged in, with the same timestamp as the
		// registration.
		for (String name : new String[] { user + "-p1", user + "-p2" }) {
			PlayerCreateFlow create = new PlayerCreateFlow();
			create.setUsername(user);
			create.setPlayername(name);
			create.setServer(server);
			create.setCareer("少林");
			create.setPolcamp("中立");
			create.setChannel("ch01");
			create.setChannelitem("ch01-a");
			create.setTime(now);
			service.sendPlayerCreateFlow("demo", create);

			PlayerLoginFlow login = new PlayerLoginFlow();
			login.setUsername(user);
			login.setPlayername(name);
			login.setServer(server);
			login.setLevel(1);
			login.setCareer("少林");
			login.setChannel("ch01");
			login.setChannelitem("ch01-a");
			login.setTime(now);
			service.sendPlayerLoginFlow("demo", login);
		}
		String p1 = user + "-p1";

		PlayerLevelUpFlow up = new PlayerLevelUpFlow();
		up.setUsername(user);
		up.setPlayername(p1);
		up.setServer(server);
		up.setNowlevel(2);
		up.setCareer("少林");
		up.setMap(map);
		up.setChannel("ch01");
		up.setChannelitem("ch01-a");
		// The level-up is stamped one minute (60000 ms) after login.
		up.setTime(now + 60000);
		up.setRegtime(now);
		service.sendPlayerLevelUpFlow("demo", up);

		PlayerLogoutFlow logout = new PlayerLogoutFlow();
		logout.setUsername(user);
		logout.setPlayername(p1);
		logout.setServer(server);
		logout.setLevel(2);
		logout.setCareer("少林");
		logout.setMap(map);
		logout.setChannel("ch01");
		logout.setChannelitem("ch01-a");
		logout.setLogintime(now);
		// Logout is 600000 ms (ten minutes) after login, and onlinetime carries the same
		// difference.
		logout.setLogouttime(now + 600000);
		logout.setOnlinetime(600000);
		service.sendPlayerLogoutFlow("demo", logout);

		OnlinePlayerFlow online = new OnlinePlayerFlow();
		online.setServer(server);
		online.setMap(map);
		online.setPolcamp("中立");
		online.setOnlinenum(1);
		online.setTime(now);
		// The online count is sent as an array; this sample has a single entry.
		service.sendOnlinePlayerFlow("demo", new OnlinePlayerFlow[] { online });

		for (int i = 0; i < 2; i++) { // the same order twice: the second is refused
			SavingYuanbaoFlow saving = new SavingYuanbaoFlow();
			saving.setUsername(user);
			saving.setPlayername(p1);
			saving.setServer(server);
			saving.setCareer("少林");
			saving.setMap(map);
			saving.setChannel("ch01");
			saving.setChannelitem("ch01-a");
			saving.setPlatform("支付宝");
			saving.setMedium("网银");
			saving.setProvince("北京");
			saving.setCity("北京");
			// Both passes carry the same order number, so the second is a duplicate of the first;
			// each buys 100 yuanbao for 10 rmb.
			saving.setOrder(user + "-order1");
			saving.setAmount(100);
			saving.setRmb(10);
			saving.setSucc(true);
			saving.setTime(now);
			saving.setRegtime(now);
			service.sendSavingYuanbaoFlow("demo", saving);
		}

		PlayerUpdateFlow rename = new PlayerUpdateFlow();
		rename.setUsername(user);
		rename.setServer(server);
		// Renames the second character, so p1 keeps its name for the flows that follow.
		rename.setOldname(user + "-p2");
		rename.setNewname(user + "-p2b");
		rename.setCareer("武当");
		rename.setSex((byte) 1);
		rename.setTime(now);
		service.sendPlayerUpdateFlow("demo", rename);

		ArticleStatFlow buy = new ArticleStatFlow();
		buy.setUsername(user);
		buy.setPlayername(p1);
		buy.setServer(server);
		buy.setCareer("少林");
		buy.setMap(map);
		buy.setArticlename("金疮药");
		buy.setShopname("商城");
		// The expense of 20 is the price of 10 times the count of 2.
		buy.setPrice(10);
		buy.setCount(2);
		buy.setExpense(20);
		buy.setBuytime(now);
		service.sendArticleFlow("demo", buy);

		PlayerSavingFlow gain = new PlayerSavingFlow();
		gain.setUsername(user);
		gain.setPlayername(p1);
		gain.setServer(server);
		gain.setSavingReason("任务奖励");
		gain.setCurrencyType("游戏币");
		// Gaining 500 game currency here and spending 200 below leaves p1 a net 300.
		gain.setSavingAmount(500);
		gain.setTime(now);
		gain.setRegtime(now);
		service.sendPlayerSavingFlow("demo", gain);

		PlayerExpenseFlow spend = new PlayerExpenseFlow();
		spend.setUsername(user);
		spend.setPlayername(p1);
		spend.setServer(server);
		spend.setExpenseReason("商店购买");
		spend.setCurrencyType("游戏币");
		spend.setExpenseAmount(200);
		spend.setTime(now);
		spend.setRegtime(now);
		service.sendPlayerExpenseFlow("demo", spend);

		// one of each log-only kind
		service.sendVisitFlow("demo", new VisitFlow());
		service.sendDownloadFlow("demo", new DownloadFlow());
		service.sendJarUpdateFlow("demo", new JarUpdateFlow());
		service.sendEnterGameFlow("demo", new PlayerEnterGameFlow());
		service.sendLeaveGameFlow("demo", new PlayerLeaveGameFlow());
		service.sendUserArticleFlow("demo", new PlayerUseArticleFlow());
		PlayerMakeDealFlow deal = new PlayerMakeDealFlow();
		// The three deal arrays are parallel, each with one entry for the one article.
		deal.setArticleEntityNames(new String[] { "金疮药" });
		deal.setArticleEntityCounts(new int[] { 1 });
		deal.setArticleEntityIndexes(new int[] { 0 });
		service.sendMakeDealFlow("demo", deal);
		service.sendAuctionCreateFlow("demo", new AuctionCreateFlow());
		service.sendAuctionUpdateFlow("demo", new AuctionUpdateFlow());
		service.sendAuctionFinishFlow("demo", new AuctionFinishFlow());
		PlayerCreateExchangeFlow order = new PlayerCreateExchangeFlow();
		// The exchange flows each set only etype, and their other fields keep their defaults.
		order.setEtype("卖单");
		service.sendCreateExchangeFlow("demo", order);
		PlayerFinishExchangeFlow finish = new PlayerFinishExchangeFlow();
		finish.setEtype("卖单");
		service.sendFinishExchangeFlow("demo", finish);
		PlayerCancelExchangeFlow cancel = new PlayerCancelExchangeFlow();
		cancel.setEtype("卖单");
		service.sendCancelExchangeFlow("demo", cancel);
		PlayerStudySkillFlow skill = new PlayerStudySkillFlow();
		skill.setSkillname("罗汉拳");
		service.sendStudySkillFlow("demo", skill);
		service.sendAddExpFlow("demo", new PlayerAddExpFlow());

		// Polls every 200 ms until the sender has taken every demo flow, so stop is not called
		// while flows are still queued.
		while (!service.getQueueMap().get("demo").isEmpty()) {
			Thread.sleep(200);
		}
		service.stop();
		System.out.println("sent; user " + user);
	}
}
