package com.prirovio.launcher.core.iphone.jna.cf;

import com.prirovio.launcher.core.iphone.util.plist.PList;

/**
 * CoreFoundation字典。创建与读取字典属于后续的真机运行工作，这里只有调用方需要的入口。
 */
public class CFDictionary extends CFType {

	public static CFDictionary createCFDictionary(CFString[] keys, CFType[] values, int count) {
		return new CFDictionary();
	}

	public PList toPlist() {
		return null;
	}
}
