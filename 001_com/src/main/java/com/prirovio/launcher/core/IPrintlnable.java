package com.prirovio.launcher.core;

import com.prirovio.launcher.core.exception.OperateException;

/**
 * 能把消息输出到运行控制台的监听者。
 */
public interface IPrintlnable {

	void printlnToConsole(String message);

	/**
	 * 以错误形式输出消息。
	 */
	void printlnToConsole(String message, OperateException e);
}
