package com.talralin.editor.css.internal.text.rules;

import org.eclipse.jface.text.rules.IWordDetector;

/**
 * An identifier starting with a fixed character, e.g. "$width", "&-item", ".class", "@media". After
 * the prefix come letters, digits, '-' or '_'; the prefix alone is also a word.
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
