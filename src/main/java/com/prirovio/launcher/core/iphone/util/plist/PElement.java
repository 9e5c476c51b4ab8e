/*
 * Holds one plist value next to its PElementType tag. No accessor checks that tag: each one only
 * casts the stored object, so calling the wrong accessor throws ClassCastException. asBoolean also
 * unboxes, so it throws NullPointerException when the value is null.
 */
package com.prirovio.launcher.core.iphone.util.plist;

import java.util.Map;

/**
 * A value in a plist. Dates and binary data are kept as text.
 */
public class PElement {
	private final PElementType type;
	private final Object value;

	public PElement(PElementType type, Object value) {
		this.type = type;
		this.value = value;
	}

	public PElementType getType() {
		return type;
	}

	public String asString() {
		return (String) value;
	}

	public long asLong() {
		return ((Number) value).longValue();
	}

	public String asDate() {
		return (String) value;
	}

	public boolean asBoolean() {
		return (Boolean) value;
	}

	public String asData() {
		return (String) value;
	}

	@SuppressWarnings("unchecked")
	public Map<String, PElement> asDict() {
		return (Map<String, PElement>) value;
	}
}
