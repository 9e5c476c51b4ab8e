package com.talralin.parsing.ast;

import com.talralin.parsing.lexer.IRange;

/**
 * 节点的名称（函数名、标签名等）及其在文档中的区间。
 */
public interface INameNode
{
	String getName();

	IRange getNameRange();
}
