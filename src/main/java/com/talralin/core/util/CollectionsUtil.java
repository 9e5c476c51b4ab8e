/*
 * Null-tolerant collection helpers. The emptiness checks treat null as empty, and filter and map
 * return new ArrayLists that are empty for null input. union keeps first-seen order, and the
 * get...Value methods replace null with an immutable empty collection.
 */
package com.talralin.core.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.talralin.core.IFilter;
import com.talralin.core.IMap;

/**
 * Collection utilities
 */
public class CollectionsUtil
{

	public static boolean isEmpty(Collection<?> c)
	{
		return c == null || c.isEmpty();
	}

	public static boolean isEmpty(Map<?, ?> m)
	{
		return m == null || m.isEmpty();
	}

	public static boolean isNotEmpty(Collection<?> c)
	{
		return !isEmpty(c);
	}

	public static boolean isNotEmpty(Map<?, ?> m)
	{
		return !isEmpty(m);
	}

	/**
	 * Elements accepted by filter, in the original order
	 */
	public static <T> List<T> filter(Collection<T> items, IFilter<? super T> filter)
	{
		List<T> result = new ArrayList<T>();
		if (items != null)
		{
			for (T item : items)
			{
				// The filter itself is never null-checked: a null filter throws
				// NullPointerException, but only when items has elements.
				if (filter.include(item))
				{
					result.add(item);
				}
			}
		}
		return result;
	}

	public static <S, T> List<T> map(Collection<S> items, IMap<? super S, T> mapper)
	{
		List<T> result = new ArrayList<T>();
		if (items != null)
		{
			for (S item : items)
			{
				result.add(mapper.map(item));
			}
		}
		return result;
	}

	@SafeVarargs
	public static <T> Set<T> newSet(T... items)
	{
		// The HashSet drops order and merges duplicates, so newSet("a", "a", "b") has two
		// elements.
		return new HashSet<T>(Arrays.asList(items));
	}

	/**
	 * Union of the two collections, first then second, without duplicates
	 */
	public static <T> Set<T> union(Collection<T> first, Collection<T> second)
	{
		// LinkedHashSet keeps the first position of each element, e.g. first [b, a] and second [a,
		// c] give [b, a, c].
		Set<T> result = new LinkedHashSet<T>();
		if (first != null)
		{
			result.addAll(first);
		}
		if (second != null)
		{
			result.addAll(second);
		}
		return result;
	}

	/**
	 * An empty list when null
	 */
	public static <T> List<T> getListValue(List<T> list)
	{
		// A non-null list comes back as the same object. The empty list used for null is
		// immutable, so adding to it throws UnsupportedOperationException.
		return list == null ? Collections.<T> emptyList() : list;
	}

	/**
	 * An empty map when null
	 */
	public static <K, V> Map<K, V> getMapValue(Map<K, V> map)
	{
		return map == null ? Collections.<K, V> emptyMap() : map;
	}
}
