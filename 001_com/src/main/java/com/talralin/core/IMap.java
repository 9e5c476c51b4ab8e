package com.talralin.core;

/**
 * 映射：把一个对象转换为另一个对象。
 */
public interface IMap<S, T>
{
	T map(S item);
}
