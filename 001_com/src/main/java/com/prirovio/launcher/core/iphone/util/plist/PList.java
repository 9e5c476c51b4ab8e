package com.prirovio.launcher.core.iphone.util.plist;

/**
 * 以字典为根的plist。
 */
public class PList {
	private final DictionaryElement value;

	public PList(DictionaryElement value) {
		this.value = value;
	}

	public DictionaryElement getValue() {
		return value;
	}
}
