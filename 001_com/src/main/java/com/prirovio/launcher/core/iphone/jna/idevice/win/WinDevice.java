package com.prirovio.launcher.core.iphone.jna.idevice.win;

import com.prirovio.launcher.core.iphone.jna.idevice.IDevice;
import com.prirovio.launcher.core.iphone.jna.md.MDLibrary;
import com.prirovio.launcher.core.iphone.util.plist.PList;

/**
 * MobileDevice库中的一台设备。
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
	 * 设备信息（DeviceName、UniqueDeviceID、ProductVersion）。读取设备信息属于后续的真机运行工作，
	 * 目前返回null，调用方据此忽略该设备。
	 */
	public PList getDeviceInfo() {
		return null;
	}
}
