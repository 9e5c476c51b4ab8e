package com.prirovio.launcher.core.iphone.jna.md;

import com.sun.jna.Library;

/**
 * libimobiledevice on Linux; only loaded for now, none of its functions are called.
 */
public interface LinMDLibrary extends Library {
}
