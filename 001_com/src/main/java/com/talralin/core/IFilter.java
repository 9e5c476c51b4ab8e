package com.talralin.core;

/**
 * 过滤器：判断一个对象是否被接受。
 */
public interface IFilter<T>
{
	boolean include(T item);
}
