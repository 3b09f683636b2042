package com.brivavex.stat.sanguo.DAO.Impl;

import java.util.List;

/**
 * The step counts shared by the user funnel (TUSER) and new-user step (TNEW_USER) tables; the
 * sql arguments are extra conditions ("and ...").
 */
public abstract class StepDaoImpl extends BaseDaoImpl {

	private final String table;
	private final int createPlayerStep;

	protected StepDaoImpl(String table, int createPlayerStep) {
		this.table = table;
		this.createPlayerStep = createPlayerStep;
	}

	/** Rows of {step, number of users}. */
	public List<Object[]> getGroupByStepSum(String sql) {
		return rows("select STEP, count(distinct ID) from " + table + " where 1=1 " + sql + " group by STEP order by STEP");
	}

	/** Rows of {step, number of users} that reached the step and no later one. */
	public List<Object[]> getStepWeiTongGuo(int step, String sql) {
		return rows("select STEP, count(distinct ID) from " + table + " where STEP=? " + sql + " and ID not in (select ID from "
				+ table + " where STEP>?) group by STEP", step, step);
	}

	/** Rows of {step, number of users} among the users that reached the create-character step. */
	public List<Object[]> getGroupByStepSumCreatePlayerA(String sql) {
		return rows("select STEP, count(distinct ID) from " + table + " where ID in (select ID from " + table
				+ " where STEP=?) " + sql + " group by STEP order by STEP", createPlayerStep);
	}
}
