package com.talralin.core.util;

import java.util.Collection;

/**
 * String utilities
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
	 * Number of occurrences of character c in str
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
	 * Whether the array has an element equal to str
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
	 * The part before the first dot, e.g. a.b.c -> a; the string itself when there is no dot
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
	 * The text as bold HTML
	 */
	public static String toBolder(String str)
	{
		return "<b>" + str + "</b>";
	}
}
