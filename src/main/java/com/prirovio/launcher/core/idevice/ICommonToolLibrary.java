/*
 * Pairs adding a device-change handler with an argument-free removal.
 */
package com.prirovio.launcher.core.idevice;

/**
 * USB device plug listener.
 */
public interface ICommonToolLibrary {

	void addNotificationHandler(IAndroidDeviceListHandler handler);

	void removeNotificationHandler();
}
