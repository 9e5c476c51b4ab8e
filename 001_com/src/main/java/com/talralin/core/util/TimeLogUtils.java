package com.talralin.core.util;

import com.talralin.core.logging.IdeLog;

/**
 * 记录各步骤耗时
 */
public class TimeLogUtils {

	private long start = System.currentTimeMillis();

	public static TimeLogUtils getTimeLog() {
		return new TimeLogUtils();
	}

	/**
	 * 记下从上次计时起 task 的耗时; reset 为 true 时重新计时
	 */
	public void logTaskCostTime(String task, boolean reset) {
		long now = System.currentTimeMillis();
		IdeLog.logTrace(null, task + " 耗时 " + (now - start) + "ms");
		if (reset) {
			start = now;
		}
	}
}
