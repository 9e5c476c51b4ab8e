package com.prirovio.launcher.core.listener;

import com.prirovio.console.core.ConsoleThreadStartup;
import com.prirovio.core.Platform;
import com.prirovio.launcher.core.DefaultMobileManager;
import com.prirovio.launcher.core.ILauncher;
import com.prirovio.launcher.core.android.AndroidLauncher;
import com.prirovio.launcher.core.factory.LauncherFactory;
import com.prirovio.launcher.tools.LauncherTools;

/**
 * 启动真机运行：初始化工具与基座、启动运行控制台、开始监听设备。
 * 各监听的监听者是DefaultMobileManager，由它把设备连接与断开转发给运行中的会话。
 */
public class DeviceStartupListener {

	private static boolean started = false;
	/** 监听Android设备的启动器，全局只有一个 */
	private static AndroidLauncher androidLauncher = null;

	/**
	 * 工具、控制台与iOS设备监听只启动一次；再次调用时重新检测Android设备。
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
			// 是否有驱动由各启动器自己判断：没有iOS设备库或Xcode时监听直接结束
			for (Platform platform : new Platform[] { Platform.IPHONE, Platform.IOS_SIMULATOR }) {
				ILauncher launcher = LauncherFactory.buildLauncher(platform);
				launcher.addLauncherListener(DefaultMobileManager.getInstance());
				launcher.listeningDeviceList();
			}
		}
	}

	/**
	 * adb路径或模拟器端口变化后重新检测Android设备；第一次调用时启动adb服务并开始监听。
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
