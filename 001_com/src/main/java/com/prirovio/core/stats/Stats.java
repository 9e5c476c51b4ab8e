// 使用统计服务的替身 (stand-in): 原服务把统计与异常信息上报给厂商的服务器, 这里没有该服务, 只记本地日志。
package com.prirovio.core.stats;

import com.talralin.core.logging.IdeLog;

/**
 * 使用统计: 异常信息只写入本地日志, 不联网
 */
public class Stats {

	public static void addExceptionInfo(Throwable e) {
		IdeLog.logError(null, e);
	}
}
