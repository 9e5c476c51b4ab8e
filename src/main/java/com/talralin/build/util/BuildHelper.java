package com.talralin.build.util;

import com.talralin.core.build.BuildTerminateException;

/**
 * Yielding during a full index build: sleeps briefly after working for a while, leaving the CPU to
 * editing requests
 */
public class BuildHelper {

	/** Longest continuous work time (ms) */
	private static final long WORK_GAP = 200;
	/** Length of each sleep (ms) */
	private static final long SLEEP_TIME = 20;

	private static volatile long lastSleep = System.currentTimeMillis();

	/**
	 * Restarts counting the continuous work time
	 */
	public static void resetTimeGap() {
		lastSleep = System.currentTimeMillis();
	}

	/**
	 * Checkpoint in loops: sleeps once continuous work exceeds WORK_GAP; throws
	 * BuildTerminateException when the thread is interrupted
	 * 
	 * @param type the type of build task
	 * @param loop the current loop count
	 */
	public static void sleepLoop(String type, int loop) {
		if (Thread.currentThread().isInterrupted()) {
			throw new BuildTerminateException(type + " 构建在第 " + loop + " 次循环时终止");
		}
		if (System.currentTimeMillis() - lastSleep < WORK_GAP) {
			return;
		}
		try {
			Thread.sleep(SLEEP_TIME);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new BuildTerminateException(type + " 构建在第 " + loop + " 次循环时终止");
		}
		resetTimeGap();
	}
}
