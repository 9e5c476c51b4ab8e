package com.prirovio.launcher.core;

import com.prirovio.core.utils.StringUtil;
import com.prirovio.launcher.core.android.AndroidLauncher;
import com.prirovio.launcher.tools.LauncherTools;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * When the language service exits, ends the adb and iOS debug proxy that this program started.
 */
public class ADBExitListener {

	public static void exit() {
		// remove the device plug listener first, so it does not start the adb server again
		new AndroidLauncher().killADBServer(true);
		String adb = LauncherTools.ADB_PATH;
		if (StringUtil.isNotBlank(adb) && new File(adb).isFile()) {
			try {
				Process process = new ProcessBuilder(adb, "kill-server").redirectErrorStream(true)
						.redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
				process.waitFor(5, TimeUnit.SECONDS);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		LauncherTools.killRemoteDebug();
	}
}
