package com.talralin.core.util;

import com.talralin.core.logging.IdeLog;

/**
 * Records the time each step takes
 */
public class TimeLogUtils {

	private long start = System.currentTimeMillis();

	public static TimeLogUtils getTimeLog() {
		return new TimeLogUtils();
	}

	/**
	 * Logs the time task took since the last mark; restarts timing when reset is true
	 */
	public void logTaskCostTime(String task, boolean reset) {
		long now = System.currentTimeMillis();
		IdeLog.logTrace(null, task + " 耗时 " + (now - start) + "ms");
		if (reset) {
			start = now;
		}
	}
}
