package com.talralin.core;

/**
 * Map: converts one object to another.
 */
public interface IMap<S, T>
{
	T map(S item);
}
