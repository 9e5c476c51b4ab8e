package com.prirovio.launcher.core.iphone.jna.idevice;

import com.prirovio.launcher.core.iphone.jna.idevice.win.WinDeviceLibrary;
import com.sun.jna.Platform;

/**
 * Windows与Mac上通过MobileDevice库操作iOS设备，其他系统没有可用的实现，返回null。
 */
public class DeviceLibraryRegistry {

	public static IDeviceLibrary getDeviceLibrary() {
		if (Platform.isWindows() || Platform.isMac()) {
			return new WinDeviceLibrary();
		}
		return null;
	}
}
