package com.prirovio.launcher.core.iphone.util.plist;

/**
 * plist元素的类型。
 */
public enum PElementType {
	STRING, INTEGER, DATE, BOOLEAN, DATA, DICTIONARY
}
