package com.prirovio.launcher.core.iphone.jna.md;

import com.prirovio.launcher.core.idevice.CommonToolLibraryFinder;
import com.prirovio.launcher.core.idevice.md.CommonToolLibrary;
import com.prirovio.launcher.core.iphone.jna.LibraryFinder;

/**
 * 已加载的MobileDevice库与CommonTool库，找不到时为null。
 */
public class LibraryInstance {

	public static MDLibrary getMDLibrary() {
		return LibraryFinder.getMDLibrary(false);
	}

	public static CommonToolLibrary getCTLibrary() {
		return CommonToolLibraryFinder.getCommonToolLibrary();
	}
}
