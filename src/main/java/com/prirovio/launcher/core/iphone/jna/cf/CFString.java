/*
 * Turns Java text into a CoreFoundation string, asking CoreFoundation to read the bytes as UTF-8.
 */
package com.prirovio.launcher.core.iphone.jna.cf;

import com.prirovio.launcher.core.iphone.jna.LibraryFinder;

public class CFString extends CFType {

	public static CFString buildString(String s) {
		return LibraryFinder.getCFLibrary().CFStringCreateWithCString(null, s, CFLibrary.kCFStringEncodingUTF8);
	}
}
