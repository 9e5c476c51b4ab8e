package com.prirovio.console.core;

import java.util.HashMap;
import java.util.Map;

/**
 * 控制台监听器注册表：每个运行id对应一个监听器，每个监听器对应一个消息队列
 */
public class ConsoleTools {
	private static final Map<String, IConsoleListener> listeners = new HashMap<String, IConsoleListener>();
	private static final Map<IConsoleListener, MessageQueue> queues = new HashMap<IConsoleListener, MessageQueue>();

	/**
	 * 注册监听器，替换该id下原有的监听器，并为其新建消息队列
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
	 * 移除监听器及其消息队列
	 */
	public static synchronized void removeConsoleListener(IConsoleListener listener) {
		listeners.values().removeIf(l -> l == listener);
		queues.remove(listener);
	}
}
