package com.prirovio.launcher.core.iphone.jna.idevice.win;

import com.prirovio.launcher.core.iphone.jna.md.MDLibrary;
import com.prirovio.launcher.core.iphone.util.plist.PList;
import com.sun.jna.Pointer;

/**
 * AMDeviceLookupApplications返回的应用字典。
 */
public class ApplicationInfo {
	public ApplicationInfo(MDLibrary.am_device device, Pointer applications) {
	}

	/**
	 * 包名到应用信息的字典。转换CoreFoundation字典属于后续的真机运行工作，目前返回null，
	 * 调用方据此视为没有读到应用列表。
	 */
	public PList getApplicationInfo() {
		return null;
	}
}
