package com.prirovio.launcher.core.iphone.jna.idevice;

import com.prirovio.launcher.core.iphone.util.plist.PList;

/**
 * Receives the list of apps installed on the device (a dictionary from bundle id to app info).
 */
public interface ILookupApplicationsNotificationHandler {

	void LookupApplicationsNotificationHandler(IDevice device, PList applications);
}
