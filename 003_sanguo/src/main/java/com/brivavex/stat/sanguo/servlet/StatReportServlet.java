/*
 * Takes each report posted by the game side, picks its consumer by the action parameter and only
 * hands the raw JSON text to that consumer's addJson. Decoding and storing happen later on the
 * consumer's side, so a reply of 200 says only that the action was known. An unknown code is
 * logged and answered with 400.
 */
package com.brivavex.stat.sanguo.servlet;

import com.brivavex.stat.sanguo.client.ClientAction;
import com.brivavex.stat.sanguo.entity.stat_transferEntity.service.DayOnlineTimeService;
import com.brivavex.stat.sanguo.entity.stat_transferEntity.service.OnlinePlayerNumService;
import com.brivavex.stat.sanguo.entity.stat_transferEntity.service.PlayerCreateDataService;
import com.brivavex.stat.sanguo.entity.stat_transferEntity.service.PlayerLoginDataService;
import com.brivavex.stat.sanguo.entity.stat_transferEntity.service.PlayerOnlineTimeService;
import com.brivavex.stat.sanguo.entity.stat_transferEntity.service.UpLevelDataService;
import com.brivavex.stat.sanguo.newuserstat.UserStepStatManager;
import com.brivavex.stat.sanguo.userstat.UserActionStatManager;
import com.brivavex.stat.sanguo.userstat.UserStatManager;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Receives the game-side StatClientService posts: the report j (JSON) goes to the queue of the
 * consumer of its action (a ClientAction code).
 */
public class StatReportServlet extends BaseServlet {
	private static final long serialVersionUID = 1L;
	/**
	 * Static, so one logger is shared by every instance of this servlet.
	 */
	private static Log log = LogFactory.getLog(StatReportServlet.class.getName());

	protected void doGet(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		// GET is served like POST, so j and action may also come in the query string.
		doPost(req, resp);
	}

	protected void doPost(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		// Must run before the first getParameter; after that the container has already decoded the
		// parameters and Chinese text in j would be read in the wrong charset.
		req.setCharacterEncoding("UTF-8");
		// Not checked here; a missing j passes on as null.
		String json = req.getParameter("j");
		// A missing or non-numeric action throws NumberFormatException out of doPost before any
		// consumer is chosen.
		int action = Integer.parseInt(req.getParameter("action"));
		// Each case only queues the text; a report that later fails to decode is dropped by its
		// consumer and the poster never learns of it.
		switch (action) {
		case ClientAction.用户转化率统计:
			UserStatManager.getInstance().addJson(json);
			break;
		case ClientAction.用户转化动作统计:
			UserActionStatManager.getInstance().addJson(json);
			break;
		case ClientAction.STAT_PLAYER_DAY_ONLINE_TIME_REPORT:
			DayOnlineTimeService.getInstance().addJson(json);
			break;
		case ClientAction.STAT_PLAYER_CREATE_REPORT:
			PlayerCreateDataService.getInstance().addJson(json);
			break;
		case ClientAction.STAT_PLAYER_LOGIN_REPORT:
			PlayerLoginDataService.getInstance().addJson(json);
			break;
		case ClientAction.STAT_ONLINE_PLAYER_NUM_REPORT:
			OnlinePlayerNumService.getInstance().addJson(json);
			break;
		case ClientAction.STAT_PLAYER_ONLINE_TIME_REPORT:
			PlayerOnlineTimeService.getInstance().addJson(json);
			break;
		case ClientAction.STAT_PLAYER_UP_LEVEL_REPORT:
			UpLevelDataService.getInstance().addJson(json);
			break;
		case ClientAction.NEW用户转化统计:
			UserStepStatManager.getInstance().addJson(json);
			break;
		default:
			log.warn("[unknown action] [" + action + "] [" + json + "]");
			// HttpURLUtils.doPost turns this status into an IOException, which the tests use to
			// see the refusal.
			resp.sendError(HttpServletResponse.SC_BAD_REQUEST);
		}
	}
}
