package com.talralin.parsing.lexer;

/**
 * 文本区间。结束偏移是包含的：长度为 end - start + 1，(o, o-1) 为空区间。
 */
public interface IRange
{
	int getStartingOffset();

	int getEndingOffset();

	int getLength();

	/**
	 * 偏移位于区间内（两端都包含）时返回 true。
	 */
	boolean contains(int offset);
}
