package com.prirovio.launcher.core.iphone.jna.cf;

import com.sun.jna.Library;

/**
 * Linux上的libplist，目前只加载，不调用其中的函数。
 */
public interface LinPropertyList extends Library {
}
