package com.prirovio.launcher.core.iphone.jna.md;

import com.sun.jna.Library;

/**
 * Linux上的libimobiledevice，目前只加载，不调用其中的函数。
 */
public interface LinMDLibrary extends Library {
}
