package com.prirovio.launcher.core.listener;

/**
 * 自动转换任务：运行时向手机推送的脚本，以及日志中表示完成的标记。
 */
public interface IAutoTransfor {

	String getSpecJsFileName();

	String getCompletedLog();

	void completed();

	String getFileDir();
}
