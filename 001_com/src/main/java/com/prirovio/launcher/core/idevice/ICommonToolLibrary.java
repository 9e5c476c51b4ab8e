package com.prirovio.launcher.core.idevice;

/**
 * USB设备插拔监听。
 */
public interface ICommonToolLibrary {

	void addNotificationHandler(IAndroidDeviceListHandler handler);

	void removeNotificationHandler();
}
