package com.prirovio.launcher.core.iphone.jna.cf;

import com.sun.jna.Library;

/**
 * libplist on Linux; only loaded for now, none of its functions are called.
 */
public interface LinPropertyList extends Library {
}
