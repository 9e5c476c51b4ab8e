package com.prirovio.launcher.core.listener;

import com.prirovio.console.core.ConsoleThreadStartup;
import com.prirovio.core.Platform;
import com.prirovio.launcher.core.DefaultMobileManager;
import com.prirovio.launcher.core.ILauncher;
import com.prirovio.launcher.core.android.AndroidLauncher;
import com.prirovio.launcher.core.factory.LauncherFactory;
import com.prirovio.launcher.tools.LauncherTools;

/**
 * Starts running on devices: sets up the tools and base, starts the run console, and starts
 * listening for devices. DefaultMobileManager is the listener of each device listener and forwards
 * device connects and disconnects to the running sessions.
 */
public class DeviceStartupListener {

	private static boolean started = false;
	/** The launcher that listens for Android devices; only one exists */
	private static AndroidLauncher androidLauncher = null;

	/**
	 * The tools, console and iOS device listeners start only once; later calls check the Android
	 * devices again.
	 */
	public void earlyStartup() {
		synchronized (DeviceStartupListener.class) {
			if (started) {
				startAndroidLauncher();
				return;
			}
			started = true;
			LauncherTools.initTools();
			new ConsoleThreadStartup().earlyStartup();
			startAndroidLauncher();
			// each launcher checks for its own driver: without the iOS device library or Xcode its
			// listener ends at once
			for (Platform platform : new Platform[] { Platform.IPHONE, Platform.IOS_SIMULATOR }) {
				ILauncher launcher = LauncherFactory.buildLauncher(platform);
				launcher.addLauncherListener(DefaultMobileManager.getInstance());
				launcher.listeningDeviceList();
			}
		}
	}

	/**
	 * Checks the Android devices again after the adb path or emulator port changes; the first call
	 * starts the adb server and the listener.
	 */
	public static synchronized void startAndroidLauncher() {
		if (androidLauncher == null) {
			androidLauncher = new AndroidLauncher();
			androidLauncher.addLauncherListener(DefaultMobileManager.getInstance());
			androidLauncher.startADBServer(true);
			androidLauncher.listeningDeviceList();
		} else {
			androidLauncher.listAndroidDevices();
		}
	}
}
