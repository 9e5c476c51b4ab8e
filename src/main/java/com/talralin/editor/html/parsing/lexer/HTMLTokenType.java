package com.talralin.editor.html.parsing.lexer;

/**
 * Token types inside a tag (produced by HTMLTagScanner).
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
	/** Attribute value with double quotes */
	DOUBLE_QUOTED_STRING,
	/** Attribute value with single quotes */
	SINGLE_QUOTED_STRING,
	/** Unquoted attribute value */
	ATTR_VALUE,
	WHITESPACE
}
