package com.talralin.build.util;

/**
 * 内容提示计算中的检查点
 */
public class AssistHelper {

	/**
	 * 计算提示的线程被中断 (请求取消或超时) 时抛出 TimeoutException, 终止本次计算
	 */
	public static void checkState() {
		if (Thread.currentThread().isInterrupted()) {
			throw new TimeoutException("内容提示已取消");
		}
	}
}
