package com.talralin.editor.html.parsing.lexer;

/**
 * 标签内部的记号类型（由 HTMLTagScanner 产生）。
 */
public enum HTMLTokenType
{
	/** "&lt;" */
	START_TAG,
	/** "&lt;/" */
	END_TAG,
	/** "&gt;" */
	TAG_END,
	/** "/&gt;" */
	SELF_CLOSING,
	TAG_NAME,
	ATTRIBUTE,
	EQUAL,
	/** 含双引号的属性值 */
	DOUBLE_QUOTED_STRING,
	/** 含单引号的属性值 */
	SINGLE_QUOTED_STRING,
	/** 不带引号的属性值 */
	ATTR_VALUE,
	WHITESPACE
}
