package com.prirovio.launcher.core.iphone.jna.cf;

import com.sun.jna.PointerType;

/**
 * Reference to a CoreFoundation object.
 */
public class CFType extends PointerType {
}
