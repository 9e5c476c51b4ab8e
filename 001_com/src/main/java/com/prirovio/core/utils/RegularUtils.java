package com.prirovio.core.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;

/**
 * 正则工具类
 */
public class RegularUtils {

	/**
	 * input 中能否找到 regex (查找语义, 不要求整串匹配)
	 */
	public static boolean isMatch(String regex, String input) {
		return input != null && Pattern.compile(regex).matcher(input).find();
	}

	/**
	 * 每次匹配的第 1 组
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
	 * 每次匹配中第 group 组的位置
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
	 * 驼峰名转为连字符名, 如 backgroundColor -> background-color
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
