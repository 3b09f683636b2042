package com.brivavex.tools.timer;

/**
 * Stand-in for the maker's timer task type: a task run with its configured arguments.
 */
public interface Executable {

	void execute(String[] args);
}
