package com.prirovio.launcher.core.iphone.jna.idevice;

import com.prirovio.launcher.core.iphone.util.plist.PList;

/**
 * Notification of an iOS device connecting or disconnecting; deviceInfo has DeviceName,
 * UniqueDeviceID, ProductVersion.
 */
public interface IDeviceNotificationHandler {

	void onDeviceConnected(IDevice device, PList deviceInfo);

	void onDeviceDisconnected(IDevice device, PList deviceInfo);
}
