package com.prirovio.launcher.core.idevice;

/**
 * USB设备插拔时回调，收到后重新检测Android设备列表。
 */
public interface IAndroidDeviceListHandler {

	void invoke(boolean b);
}
