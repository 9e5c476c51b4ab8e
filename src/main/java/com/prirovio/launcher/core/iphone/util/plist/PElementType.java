package com.prirovio.launcher.core.iphone.util.plist;

/**
 * Type of a plist element.
 */
public enum PElementType {
	STRING, INTEGER, DATE, BOOLEAN, DATA, DICTIONARY
}
