package com.talralin.core;

/**
 * Filter: decides whether an object is accepted.
 */
public interface IFilter<T>
{
	boolean include(T item);
}
