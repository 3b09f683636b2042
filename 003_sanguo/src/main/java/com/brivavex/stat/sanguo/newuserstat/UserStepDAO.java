package com.brivavex.stat.sanguo.newuserstat;

import java.util.List;
import java.util.Map;

/**
 * Storage of the new-user steps (UserStep rows of TNEW_USER). The sql arguments are either whole
 * queries (getUserStepNum, getUserStepNum1) or extra conditions ("and ...").
 */
public interface UserStepDAO {

	public UserStep addUser(UserStep user);

	public UserStep getUser(String uuid, int step);

	public UserStep getUserByUserName(String userName, int step);

	/** The number the query counts (its first column). */
	public int getUserStepNum(String sql);

	/** The query's rows of (step, number) as a map. */
	public Map<Integer, Integer> getUserStepNum1(String sql);

	public List<Object[]> getGroupByStepSum(String sql);

	public List<Object[]> getStepWeiTongGuo(int step, String sql);

	public List<Object[]> getGroupByStepSumCreatePlayerA(String sql);
}
