package com.talralin.build.util;

/**
 * Checkpoint in content assist computation
 */
public class AssistHelper {

	/**
	 * Throws TimeoutException when the thread computing proposals is interrupted (request cancelled
	 * or timed out), ending this computation
	 */
	public static void checkState() {
		if (Thread.currentThread().isInterrupted()) {
			throw new TimeoutException("内容提示已取消");
		}
	}
}
