package com.prirovio.launcher.core.iphone.jna.cf;

import com.prirovio.launcher.core.iphone.util.plist.PList;

/**
 * CoreFoundation dictionary. Creating and reading dictionaries belongs to later on-device run work; only the entry points callers need are here.
 */
public class CFDictionary extends CFType {

	public static CFDictionary createCFDictionary(CFString[] keys, CFType[] values, int count) {
		return new CFDictionary();
	}

	public PList toPlist() {
		return null;
	}
}
