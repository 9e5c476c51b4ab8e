package com.prirovio.launcher.core;

import com.prirovio.launcher.core.exception.OperateException;

/**
 * A listener that can print messages to the run console.
 */
public interface IPrintlnable {

	void printlnToConsole(String message);

	/**
	 * Prints the message as an error.
	 */
	void printlnToConsole(String message, OperateException e);
}
