package com.prirovio.console.core;

import java.util.HashMap;
import java.util.Map;

/**
 * Console listener registry: one listener per run id, each listener with its own message queue
 */
public class ConsoleTools {
	private static final Map<String, IConsoleListener> listeners = new HashMap<String, IConsoleListener>();
	private static final Map<IConsoleListener, MessageQueue> queues = new HashMap<IConsoleListener, MessageQueue>();

	/**
	 * Registers the listener, replacing any listener of that id, with a new message queue
	 */
	public static synchronized void addConsoleListener(String id, IConsoleListener listener) {
		IConsoleListener old = listeners.put(id, listener);
		if (old != null && old != listener) {
			queues.remove(old);
		}
		queues.put(listener, new MessageQueue());
	}

	public static synchronized IConsoleListener getConsoleListener(String id) {
		return id == null ? null : listeners.get(id);
	}

	public static synchronized MessageQueue getMessageQueue(IConsoleListener listener) {
		return queues.get(listener);
	}

	/**
	 * Removes the listener and its message queue
	 */
	public static synchronized void removeConsoleListener(IConsoleListener listener) {
		listeners.values().removeIf(l -> l == listener);
		queues.remove(listener);
	}
}
