/*
 * Static string helpers that treat null as empty instead of throwing, plus checks for int text,
 * boolean text and vendor-prefixed CSS names.
 */
package com.prirovio.core.utils;

import java.util.Collection;

/**
 * String utilities
 */
public class StringUtil {

	/** CSS vendor prefixes */
	private static final String[] SPEC_PREFIXES = { "-webkit-", "-moz-", "-ms-", "-o-" };

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	public static boolean isBlank(String str) {
		// Whitespace-only text also counts as blank, because trim removes it.
		return str == null || str.trim().length() == 0;
	}

	public static boolean isNotBlank(String str) {
		return !isBlank(str);
	}

	public static String avoidNull(String str) {
		return str == null ? "" : str;
	}

	public static String trimToEmpty(String str) {
		return str == null ? "" : str.trim();
	}

	/** Whether it parses as an int */
	public static boolean isInt(String str) {
		try {
			// parseInt also throws for null and for values outside int range such as 3000000000,
			// so both give false.
			Integer.parseInt(str);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/** Whether it is "true" or "false" */
	public static boolean isBoolean(String str) {
		// The check is case-sensitive, so "True" gives false.
		return "true".equals(str) || "false".equals(str);
	}

	/** Whether it is a CSS property with a vendor prefix, e.g. -webkit-xxx */
	public static boolean isSpecPrefixProperty(String name) {
		if (name != null) {
			for (String prefix : SPEC_PREFIXES) {
				// Each prefix ends with a hyphen, so "-webkit" alone does not match.
				if (name.startsWith(prefix)) {
					return true;
				}
			}
		}
		return false;
	}

	public static String join(String delimiter, String... items) {
		// A null array or collection gives an empty string; null elements come out as the text
		// "null".
		return items == null ? "" : String.join(delimiter, items);
	}

	public static String join(String delimiter, Collection<String> items) {
		return items == null ? "" : String.join(delimiter, items);
	}
}
