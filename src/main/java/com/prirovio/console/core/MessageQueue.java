package com.prirovio.console.core;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Console message queue, thread-safe, first in first out
 */
public class MessageQueue {
	private final ConcurrentLinkedQueue<String> messages = new ConcurrentLinkedQueue<String>();

	/**
	 * Adds a message
	 * @param message
	 */
	public void putMessage(String message) {
		if (message != null) {
			messages.offer(message);
		}
	}

	/**
	 * Takes the next message, or an empty string when the queue is empty
	 * @return
	 */
	public String getMessage() {
		String message = messages.poll();
		return message == null ? "" : message;
	}
}
