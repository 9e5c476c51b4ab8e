package com.talralin.parsing;

/**
 * 一次解析的输入：源文本和它在文档中的起始偏移（节点偏移 = 起始偏移 + 源文本内的偏移）。
 */
public interface IParseState
{
	String getSource();

	int getStartingOffset();
}
