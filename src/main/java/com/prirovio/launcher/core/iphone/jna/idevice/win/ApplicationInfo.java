package com.prirovio.launcher.core.iphone.jna.idevice.win;

import com.prirovio.launcher.core.iphone.jna.cf.CFDictionary;
import com.prirovio.launcher.core.iphone.jna.md.MDLibrary;
import com.prirovio.launcher.core.iphone.util.plist.PList;
import com.sun.jna.Pointer;

/**
 * App dictionary returned by AMDeviceLookupApplications.
 */
public class ApplicationInfo {
	private final Pointer applications;

	public ApplicationInfo(MDLibrary.am_device device, Pointer applications) {
		this.applications = applications;
	}

	/**
	 * Dictionary from bundle id to app info.
	 */
	public PList getApplicationInfo() {
		return new CFDictionary(applications).toPlist();
	}
}
