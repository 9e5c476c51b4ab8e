package com.prirovio.launcher.core.iphone.util.plist;

/**
 * A plist whose root is a dictionary.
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
