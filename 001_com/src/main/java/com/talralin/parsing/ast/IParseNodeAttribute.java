package com.talralin.parsing.ast;

import com.talralin.parsing.lexer.IRange;

/**
 * 节点属性（HTML 属性）。值区间包含引号。
 */
public interface IParseNodeAttribute
{
	String getName();

	String getValue();

	IRange getValueRange();
}
