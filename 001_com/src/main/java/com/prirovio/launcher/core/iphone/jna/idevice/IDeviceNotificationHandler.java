package com.prirovio.launcher.core.iphone.jna.idevice;

import com.prirovio.launcher.core.iphone.util.plist.PList;

/**
 * iOS设备连接与断开的通知，deviceInfo含DeviceName、UniqueDeviceID、ProductVersion。
 */
public interface IDeviceNotificationHandler {

	void onDeviceConnected(IDevice device, PList deviceInfo);

	void onDeviceDisconnected(IDevice device, PList deviceInfo);
}
