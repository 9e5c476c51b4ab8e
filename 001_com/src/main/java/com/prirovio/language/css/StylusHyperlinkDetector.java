package com.prirovio.language.css;

import com.prirovio.language.Definition;
import com.prirovio.language.IHyperlinkDetector;
import com.prirovio.language.Project;
import com.prirovio.language.TextDocument;

import java.util.regex.Pattern;

/**
 * Stylus 的跳转定义：变量（"名称 = 值"，名称可带 "$"）到它在行首的赋值，先找本文档，再沿 @import、@require 找 .styl 文件。
 */
public class StylusHyperlinkDetector implements IHyperlinkDetector
{
	@Override
	public Definition[] gotoDefinitions(TextDocument doc, int offset, Project project)
	{
		String text = doc.get();
		int[] word = CSSHyperlinkDetector.wordAt(text, offset, "[\\w$-]"); //$NON-NLS-1$
		if (word == null)
		{
			return null;
		}
		Pattern declaration = Pattern.compile("^[ \\t]*(" + Pattern.quote(text.substring(word[0], word[1])) + ")[ \\t]*=", //$NON-NLS-1$ //$NON-NLS-2$
				Pattern.MULTILINE);
		return LessScssHyperlinkDetector.findDeclarations(doc, word, declaration, "styl"); //$NON-NLS-1$
	}
}
