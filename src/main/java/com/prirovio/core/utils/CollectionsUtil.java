/*
 * Emptiness checks in which null counts as empty, so callers need no separate null test.
 */
package com.prirovio.core.utils;

import java.util.Collection;
import java.util.Map;

/**
 * Collection utilities
 */
public class CollectionsUtil {

	public static boolean isEmpty(Collection<?> c) {
		return c == null || c.isEmpty();
	}

	public static boolean isNotEmpty(Collection<?> c) {
		return !isEmpty(c);
	}

	/**
	 * Map version of the same null-is-empty rule.
	 */
	public static boolean isNotEmpty(Map<?, ?> m) {
		return m != null && !m.isEmpty();
	}
}
