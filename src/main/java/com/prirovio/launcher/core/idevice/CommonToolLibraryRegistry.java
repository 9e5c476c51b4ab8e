package com.prirovio.launcher.core.idevice;

import com.prirovio.core.utils.StringUtil;
import com.prirovio.launcher.tools.LauncherTools;

import java.io.File;
import java.io.InputStream;

/**
 * Android device plug listener: adb track-devices prints when the device list changes, each print
 * calls back, and the caller checks the devices again. Tracking ends when the adb server ends and
 * starts again 1 second later, until the listener is removed.
 */
public class CommonToolLibraryRegistry {

	private static ICommonToolLibrary library = null;

	public static synchronized ICommonToolLibrary getDeviceLibrary() {
		if (library == null) {
			library = new AdbDeviceTracker();
		}
		return library;
	}

	private static class AdbDeviceTracker implements ICommonToolLibrary, Runnable {
		private volatile IAndroidDeviceListHandler handler = null;
		private Process process = null;
		private Thread thread = null;

		@Override
		public synchronized void addNotificationHandler(IAndroidDeviceListHandler handler) {
			boolean start = thread == null;
			this.handler = handler;
			if (start) {
				thread = new Thread(this, "adb track-devices");
				thread.setDaemon(true);
				thread.start();
			}
		}

		@Override
		public synchronized void removeNotificationHandler() {
			handler = null;
			if (process != null) {
				process.destroy();
			}
		}

		@Override
		public void run() {
			byte[] buffer = new byte[1024];
			while (true) {
				try {
					InputStream in = null;
					synchronized (this) {
						if (handler == null) {
							thread = null;
							return;
						}
						String adb = LauncherTools.ADB_PATH;
						if (StringUtil.isNotBlank(adb) && new File(adb).isFile()) {
							process = new ProcessBuilder(adb, "track-devices").redirectErrorStream(true).start();
							in = process.getInputStream();
						}
					}
					while (in != null && in.read(buffer) != -1) {
						IAndroidDeviceListHandler h = handler;
						if (h != null) {
							h.invoke(true);
						}
					}
					Thread.sleep(1000);
				} catch (Exception e) {
					e.printStackTrace();
					synchronized (this) {
						thread = null;
					}
					return;
				}
			}
		}
	}
}
