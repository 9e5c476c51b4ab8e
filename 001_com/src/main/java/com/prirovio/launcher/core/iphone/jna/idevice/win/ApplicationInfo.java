package com.prirovio.launcher.core.iphone.jna.idevice.win;

import com.prirovio.launcher.core.iphone.jna.md.MDLibrary;
import com.prirovio.launcher.core.iphone.util.plist.PList;
import com.sun.jna.Pointer;

/**
 * App dictionary returned by AMDeviceLookupApplications.
 */
public class ApplicationInfo {
	public ApplicationInfo(MDLibrary.am_device device, Pointer applications) {
	}

	/**
	 * Dictionary from bundle id to app info. Converting CoreFoundation dictionaries belongs to later on-device run work; returns null for now,
	 * which callers take as no app list read.
	 */
	public PList getApplicationInfo() {
		return null;
	}
}
