package com.talralin.editor.js.contentassist;

import com.talralin.parsing.ast.IParseNode;
import com.talralin.parsing.lexer.IRange;

/**
 * 由语法树节点判断光标位置的类别与替换范围。判断由后续实现提供：目前为 UNKNOWN（调用方改用记号判断）。
 */
public class JSLocationIdentifier
{
	public JSLocationIdentifier(int offset, IParseNode node)
	{
	}

	public LocationType getType()
	{
		return LocationType.UNKNOWN;
	}

	/**
	 * 提示替换的范围；没有时为 null。
	 */
	public IRange getReplaceRange()
	{
		return null;
	}
}
