package com.talralin.core.util;

import java.util.Collection;

/**
 * 字符串工具类
 */
public class StringUtil
{

	public static boolean isEmpty(String str)
	{
		return str == null || str.length() == 0;
	}

	public static boolean isNotEmpty(String str)
	{
		return !isEmpty(str);
	}

	public static boolean isBlank(String str)
	{
		return str == null || str.trim().length() == 0;
	}

	public static boolean isNotBlank(String str)
	{
		return !isBlank(str);
	}

	public static String avoidNull(String str)
	{
		return str == null ? "" : str;
	}

	/**
	 * 字符 c 在 str 中出现的次数
	 */
	public static int characterInstanceCount(String str, char c)
	{
		int count = 0;
		for (int i = 0; str != null && i < str.length(); i++)
		{
			if (str.charAt(i) == c)
			{
				count++;
			}
		}
		return count;
	}

	public static String concat(String... parts)
	{
		StringBuilder sb = new StringBuilder();
		for (String part : parts)
		{
			sb.append(part);
		}
		return sb.toString();
	}

	/**
	 * 数组中是否有与 str 相等的元素
	 */
	public static boolean contains(String[] array, String str)
	{
		if (array != null)
		{
			for (String item : array)
			{
				if (item == null ? str == null : item.equals(str))
				{
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 第一个点之前的部分, 如 a.b.c -> a; 没有点时返回原串
	 */
	public static String dotFirst(String str)
	{
		int index = str.indexOf('.');
		return index < 0 ? str : str.substring(0, index);
	}

	public static String join(String delimiter, Collection<?> items)
	{
		return items == null ? "" : join(delimiter, items.toArray());
	}

	public static String join(String delimiter, Object... items)
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; items != null && i < items.length; i++)
		{
			if (i > 0)
			{
				sb.append(delimiter);
			}
			sb.append(items[i]);
		}
		return sb.toString();
	}

	/**
	 * 加粗的 HTML 文本
	 */
	public static String toBolder(String str)
	{
		return "<b>" + str + "</b>";
	}
}
