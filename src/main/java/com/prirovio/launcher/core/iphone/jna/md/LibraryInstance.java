/*
 * Provides one entry point to the MobileDevice and CommonTool libraries; each call goes back to
 * its finder, with false passed for the MobileDevice lookup.
 */
package com.prirovio.launcher.core.iphone.jna.md;

import com.prirovio.launcher.core.idevice.CommonToolLibraryFinder;
import com.prirovio.launcher.core.idevice.md.CommonToolLibrary;
import com.prirovio.launcher.core.iphone.jna.LibraryFinder;

/**
 * The loaded MobileDevice and CommonTool libraries; null when not found.
 */
public class LibraryInstance {

	public static MDLibrary getMDLibrary() {
		return LibraryFinder.getMDLibrary(false);
	}

	public static CommonToolLibrary getCTLibrary() {
		return CommonToolLibraryFinder.getCommonToolLibrary();
	}
}
