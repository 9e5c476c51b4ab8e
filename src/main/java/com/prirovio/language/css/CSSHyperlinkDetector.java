package com.prirovio.language.css;

import com.talralin.editor.css.contentassist.CSSIndexQueryHelper;
import com.talralin.editor.css.parsing.CSSTokenScanner;
import com.talralin.editor.css.parsing.lexer.CSSLexemeProvider;
import com.talralin.editor.css.parsing.lexer.CSSTokenType;
import com.talralin.parsing.lexer.Lexeme;
import com.talralin.parsing.lexer.Range;
import com.prirovio.language.Definition;
import com.prirovio.language.IHyperlinkDetector;
import com.prirovio.language.Project;
import com.prirovio.language.TextDocument;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.text.Document;

/**
 * CSS go to definition: class names and ids to where project style files use them as selectors (the
 * index finds the defining files). The caret may be in an HTML class="…" or id="…" attribute value,
 * or on a selector's ".name" or "#name".
 */
public class CSSHyperlinkDetector implements IHyperlinkDetector
{
	private static final Pattern ATTRIBUTE = Pattern.compile("\\b(class|id)\\s*=\\s*([\"'])([^\"']*)\\2"); //$NON-NLS-1$

	@Override
	public Definition[] gotoDefinitions(TextDocument doc, int offset, Project project)
	{
		String text = doc.get();
		int[] word = wordAt(text, offset, "[\\w-]"); //$NON-NLS-1$
		if (word == null)
		{
			return null;
		}
		char before = (word[0] > 0) ? text.charAt(word[0] - 1) : 0;
		if (before == '.' || before == '#')
		{
			return find(doc, project, word, before == '.');
		}
		Matcher matcher = ATTRIBUTE.matcher(text);
		while (matcher.find())
		{
			if (matcher.start(3) <= word[0] && word[1] <= matcher.end(3))
			{
				return find(doc, project, word, "class".equals(matcher.group(1))); //$NON-NLS-1$
			}
		}
		return null;
	}

	/**
	 * Looks only for id definitions: the caret must be on "#name".
	 */
	public Definition[] gotoIdDefinitions(TextDocument doc, int offset, Project project)
	{
		String text = doc.get();
		int[] word = wordAt(text, offset, "[\\w-]"); //$NON-NLS-1$
		if (word == null || word[0] == 0 || text.charAt(word[0] - 1) != '#')
		{
			return null;
		}
		return find(doc, project, word, false);
	}

	/**
	 * [start, end) of the word made of chars at (or right before) the caret; null when there is
	 * none.
	 */
	static int[] wordAt(String text, int offset, String chars)
	{
		int start = Math.min(offset, text.length());
		int end = start;
		while (start > 0 && text.substring(start - 1, start).matches(chars))
		{
			start--;
		}
		while (end < text.length() && text.substring(end, end + 1).matches(chars))
		{
			end++;
		}
		return (start < end) ? new int[] { start, end } : null;
	}

	/**
	 * Definition with link range link, in file, with target [start, end).
	 */
	static Definition createDefinition(int[] link, File file, int start, int end)
	{
		Definition definition = new Definition();
		definition.filePath = file.getAbsolutePath();
		definition.startOffset = link[0];
		definition.endOffset = link[1];
		definition.targetStartOffset = start;
		definition.targetEndOffset = end;
		return definition;
	}

	private Definition[] find(TextDocument doc, Project project, int[] word, boolean isClass)
	{
		CSSIndexQueryHelper helper = CSSIndexQueryHelper.createIndexHelper(project, doc);
		Map<String, Set<String>> names = isClass ? helper.getClasses(helper.getProjectIndex())
				: helper.getIDs(helper.getProjectIndex());
		String name = doc.get().substring(word[0], word[1]);
		Set<String> files = names.get(name);
		if (files == null)
		{
			return null;
		}
		String selector = (isClass ? "." : "#") + name; //$NON-NLS-1$ //$NON-NLS-2$
		CSSTokenType type = isClass ? CSSTokenType.CLASS : CSSTokenType.ID;
		List<Definition> result = new ArrayList<Definition>();
		for (String path : files)
		{
			File file = new File(new File(project.getURI()), path);
			Document target = new Document(new TextDocument(file).get());
			CSSLexemeProvider lexemes = new CSSLexemeProvider(target, new Range(0, target.getLength() - 1),
					new CSSTokenScanner());
			for (int i = 0; i < lexemes.size(); i++)
			{
				Lexeme<CSSTokenType> lexeme = lexemes.getLexeme(i);
				if (lexeme.getType() == type && selector.equals(lexeme.getText()))
				{
					result.add(createDefinition(word, file, lexeme.getStartingOffset(), lexeme.getEndingOffset() + 1));
				}
			}
		}
		return result.toArray(new Definition[result.size()]);
	}
}
