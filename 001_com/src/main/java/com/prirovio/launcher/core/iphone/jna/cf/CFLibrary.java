package com.prirovio.launcher.core.iphone.jna.cf;

import com.sun.jna.Library;
import com.sun.jna.Pointer;

/**
 * Functions used from CoreFoundation.
 */
public interface CFLibrary extends Library {

	int kCFStringEncodingUTF8 = 0x08000100;

	CFString CFStringCreateWithCString(Pointer alloc, String cStr, int encoding);
}
