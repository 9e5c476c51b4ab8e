package com.prirovio.console.core;

/**
 * Run console listener, called back when a console client connects or disconnects
 */
public interface IConsoleListener {
	/**
	 * A console client connected
	 */
	public void consoleStarted();

	/**
	 * A console client disconnected
	 */
	public void consoleStoped();
}
