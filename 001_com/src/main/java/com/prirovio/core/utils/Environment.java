package com.prirovio.core.utils;

import com.sun.jna.platform.win32.Kernel32;
import com.sun.jna.platform.win32.Win32Exception;
import com.talralin.core.logging.IdeLog;

/**
 * 改写本进程的环境变量
 */
public class Environment {

	/**
	 * Windows only: DLLs loaded afterwards find their dependencies through the new Path.
	 * System.getenv() does not change. A failure is only logged.
	 */
	public static void setEnv(String name, String value) {
		if (!Kernel32.INSTANCE.SetEnvironmentVariable(name, value)) {
			IdeLog.logError(null, new Win32Exception(Kernel32.INSTANCE.GetLastError()));
		}
	}
}
