package com.brivavex.stat.sanguo.userstat;

import java.util.List;

/**
 * Storage of the user funnel records (User, one per cookie id and step). The sql arguments are
 * extra conditions ("and ...") added to the queries' where clauses.
 */
public interface UserDAO {

	public User addUser(User user);

	public boolean updateUser(User user);

	/** Stores the user's name on all records of its cookie id. */
	public void updateUserName(User user);

	public User getUser(String cookieId, int step);

	public User getUserByUserName(String userName, int step);

	/** Rows of {step, number of users}. */
	public List<Object[]> getGroupByStepSum(String sql);

	/** Rows of {step, number of users} that reached the step and no later one. */
	public List<Object[]> getStepWeiTongGuo(int step, String sql);

	/** Rows of {step, number of users} among users that reached 创建角色A. */
	public List<Object[]> getGroupByStepSumCreatePlayerA(String sql);

	/** The user names at the step. */
	public List<String> getUserListByStep(String sql, int step);
}
