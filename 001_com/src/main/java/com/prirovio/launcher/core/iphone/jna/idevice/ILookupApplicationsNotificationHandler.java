package com.prirovio.launcher.core.iphone.jna.idevice;

import com.prirovio.launcher.core.iphone.util.plist.PList;

/**
 * 接收设备上已安装应用的列表（包名到应用信息的字典）。
 */
public interface ILookupApplicationsNotificationHandler {

	void LookupApplicationsNotificationHandler(IDevice device, PList applications);
}
