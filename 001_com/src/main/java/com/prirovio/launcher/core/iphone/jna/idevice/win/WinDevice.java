package com.prirovio.launcher.core.iphone.jna.idevice.win;

import com.prirovio.launcher.core.iphone.jna.idevice.IDevice;
import com.prirovio.launcher.core.iphone.jna.md.MDLibrary;
import com.prirovio.launcher.core.iphone.util.plist.PList;

/**
 * A device in the MobileDevice library.
 */
public class WinDevice implements IDevice {
	private final MDLibrary.am_device.ByReference dev;

	public WinDevice(MDLibrary.am_device.ByReference dev) {
		this.dev = dev;
	}

	public MDLibrary.am_device.ByReference getDev() {
		return dev;
	}

	/**
	 * Device info (DeviceName, UniqueDeviceID, ProductVersion). Reading device info belongs to later on-device run work;
	 * returns null for now, and callers then ignore the device.
	 */
	public PList getDeviceInfo() {
		return null;
	}
}
