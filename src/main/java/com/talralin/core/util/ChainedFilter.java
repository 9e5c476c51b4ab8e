/*
 * Combines filters with logical AND, asking each one in array order and stopping at the first
 * rejection. With no filters, every item is accepted.
 */
package com.talralin.core.util;

import com.talralin.core.IFilter;

/**
 * Combined filter: accepts only when all filters accept
 */
public class ChainedFilter<T> implements IFilter<T>
{

	private final IFilter<T>[] filters;

	@SafeVarargs
	public ChainedFilter(IFilter<T>... filters)
	{
		this.filters = filters;
	}

	public boolean include(T item)
	{
		for (IFilter<T> filter : filters)
		{
			if (!filter.include(item))
			{
				return false;
			}
		}
		return true;
	}
}
