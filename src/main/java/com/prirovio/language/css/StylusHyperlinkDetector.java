package com.prirovio.language.css;

import com.prirovio.language.Definition;
import com.prirovio.language.IHyperlinkDetector;
import com.prirovio.language.Project;
import com.prirovio.language.TextDocument;

import java.util.regex.Pattern;

/**
 * Stylus go to definition: a variable ("name = value", the name may have a "$") to its assignment
 * at a line start, searching this document first, then .styl files via @import and @require.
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
