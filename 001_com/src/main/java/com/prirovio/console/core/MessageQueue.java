package com.prirovio.console.core;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 控制台消息队列，线程安全，先进先出
 */
public class MessageQueue {
	private final ConcurrentLinkedQueue<String> messages = new ConcurrentLinkedQueue<String>();

	/**
	 * 添加一条消息
	 * @param message
	 */
	public void putMessage(String message) {
		if (message != null) {
			messages.offer(message);
		}
	}

	/**
	 * 取下一条消息，队列为空时返回空字符串
	 * @return
	 */
	public String getMessage() {
		String message = messages.poll();
		return message == null ? "" : message;
	}
}
