package com.prirovio.core.utils;

import com.sun.jna.platform.win32.Kernel32;
import com.sun.jna.platform.win32.Win32Exception;
import com.talralin.core.logging.IdeLog;

/**
 * Rewrites this process's environment variables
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
