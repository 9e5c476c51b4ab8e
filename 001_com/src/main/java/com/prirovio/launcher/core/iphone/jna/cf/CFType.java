package com.prirovio.launcher.core.iphone.jna.cf;

import com.sun.jna.PointerType;

/**
 * CoreFoundation对象的引用。
 */
public class CFType extends PointerType {
}
