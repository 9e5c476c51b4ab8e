package com.prirovio.core.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;

/**
 * Regular expression utilities
 */
public class RegularUtils {

	/**
	 * Whether regex is found in input (find, not a whole-string match)
	 */
	public static boolean isMatch(String regex, String input) {
		return input != null && Pattern.compile(regex).matcher(input).find();
	}

	/**
	 * Group 1 of each match
	 */
	public static String[] matchs(String regex, String input) {
		List<String> result = new ArrayList<String>();
		Matcher m = Pattern.compile(regex).matcher(input);
		while (m.find()) {
			result.add(m.group(1));
		}
		return result.toArray(new String[0]);
	}

	/**
	 * Position of group number group in each match
	 */
	public static IRegion[] matchs(String regex, String input, int group) {
		List<IRegion> result = new ArrayList<IRegion>();
		Matcher m = Pattern.compile(regex).matcher(input);
		while (m.find()) {
			if (m.group(group) != null) {
				result.add(new Region(m.start(group), m.end(group) - m.start(group)));
			}
		}
		return result.toArray(new IRegion[0]);
	}

	/**
	 * Turns a camel-case name into a hyphenated one, e.g. backgroundColor -> background-color
	 */
	public static String matchHumpName(String name) {
		Matcher m = Pattern.compile("[A-Z]").matcher(name);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			m.appendReplacement(sb, "-" + m.group().toLowerCase());
		}
		m.appendTail(sb);
		return sb.toString();
	}
}
