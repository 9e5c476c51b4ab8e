package com.prirovio.launcher.core.idevice;

/**
 * Called back when a USB device is plugged or unplugged; the Android device list is then checked
 * again.
 */
public interface IAndroidDeviceListHandler {

	void invoke(boolean b);
}
