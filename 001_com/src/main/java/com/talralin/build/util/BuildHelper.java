package com.talralin.build.util;

import com.talralin.core.build.BuildTerminateException;

/**
 * 全量构建索引时的让步: 连续工作一段时间后短暂休眠, 把 CPU 让给编辑请求
 */
public class BuildHelper {

	/** 连续工作的最长时间 (毫秒) */
	private static final long WORK_GAP = 200;
	/** 每次休眠时间 (毫秒) */
	private static final long SLEEP_TIME = 20;

	private static volatile long lastSleep = System.currentTimeMillis();

	/**
	 * 重新开始计算连续工作时间
	 */
	public static void resetTimeGap() {
		lastSleep = System.currentTimeMillis();
	}

	/**
	 * 循环中的检查点: 连续工作超过 WORK_GAP 时休眠; 线程被中断时抛出 BuildTerminateException
	 * 
	 * @param type 构建任务的类型
	 * @param loop 当前循环次数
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
