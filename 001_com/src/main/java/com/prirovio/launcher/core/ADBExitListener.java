package com.prirovio.launcher.core;

import com.prirovio.core.utils.StringUtil;
import com.prirovio.launcher.core.android.AndroidLauncher;
import com.prirovio.launcher.tools.LauncherTools;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * 语言服务退出时结束本程序启动的adb与iOS调试代理。
 */
public class ADBExitListener {

	public static void exit() {
		// 先移除设备插拔监听，它不会再把adb服务拉起来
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
