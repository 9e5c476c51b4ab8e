package com.prirovio.console.core;

/**
 * 运行控制台监听器，控制台客户端连接和断开时回调
 */
public interface IConsoleListener {
	/**
	 * 控制台客户端已连接
	 */
	public void consoleStarted();

	/**
	 * 控制台客户端已断开
	 */
	public void consoleStoped();
}
