package com.talralin.editor.css.internal.text.rules;

import org.eclipse.jface.text.rules.IWordDetector;

/**
 * 以固定字符开头的标识符，如 "$width"、"&-item"、".class"、"@media"。前缀之后是字母、数字、'-' 或
 * '_'；只有前缀也算一个词。
 */
public class IdentifierWithPrefixDetector implements IWordDetector
{
	private final char fPrefix;

	public IdentifierWithPrefixDetector(char prefix)
	{
		fPrefix = prefix;
	}

	public boolean isWordStart(char c)
	{
		return c == fPrefix;
	}

	public boolean isWordPart(char c)
	{
		return Character.isLetterOrDigit(c) || c == '-' || c == '_';
	}
}
