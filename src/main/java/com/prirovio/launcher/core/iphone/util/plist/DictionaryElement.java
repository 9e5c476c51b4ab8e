package com.prirovio.launcher.core.iphone.util.plist;

import java.util.Map;
import java.util.Set;

/**
 * plist dictionary: a map from keys to elements.
 */
public class DictionaryElement extends PElement {

	public DictionaryElement(Map<String, PElement> map) {
		super(PElementType.DICTIONARY, map);
	}

	public Set<String> keySet() {
		return asDict().keySet();
	}

	public PElement get(String key) {
		return asDict().get(key);
	}
}
