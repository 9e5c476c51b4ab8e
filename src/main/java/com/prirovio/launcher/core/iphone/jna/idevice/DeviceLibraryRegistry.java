package com.prirovio.launcher.core.iphone.jna.idevice;

import com.prirovio.launcher.core.iphone.jna.idevice.win.WinDeviceLibrary;
import com.sun.jna.Platform;

/**
 * On Windows and Mac, iOS devices are handled through the MobileDevice library; other systems have
 * no usable implementation and get null.
 */
public class DeviceLibraryRegistry {

	public static IDeviceLibrary getDeviceLibrary() {
		if (Platform.isWindows() || Platform.isMac()) {
			return new WinDeviceLibrary();
		}
		return null;
	}
}
