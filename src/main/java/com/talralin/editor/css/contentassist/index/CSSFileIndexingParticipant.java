package com.talralin.editor.css.contentassist.index;

import com.talralin.core.util.StringUtil;
import com.talralin.editor.css.CSSMetadataLoader;
import com.talralin.editor.css.parsing.CSSTokenScanner;
import com.talralin.editor.css.parsing.lexer.CSSLexemeProvider;
import com.talralin.editor.css.parsing.lexer.CSSTokenType;
import com.talralin.index.core.BuildContextType;
import com.talralin.index.core.IFileStoreIndexingParticipant;
import com.talralin.index.core.Index;
import com.talralin.index.core.build.BuildContext;
import com.talralin.parsing.lexer.Lexeme;
import com.talralin.parsing.lexer.Range;

import java.net.URI;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.Document;

/**
 * Indexes style files: class names (css.class) and ids (css.identifier) in selectors, and colors
 * (css.color) in property values. Each file records one value per key: "project-relative
 * path\nname\nname…" for class names and ids, "color\ncolor…" for colors.
 */
public class CSSFileIndexingParticipant implements IFileStoreIndexingParticipant
{
	public static final String CLASS = "css.class"; //$NON-NLS-1$
	public static final String IDENTIFIER = "css.identifier"; //$NON-NLS-1$
	public static final String COLOR = "css.color"; //$NON-NLS-1$

	private static final Pattern HEX_COLOR = Pattern.compile("#([0-9a-fA-F]{3}|[0-9a-fA-F]{6}|[0-9a-fA-F]{8})"); //$NON-NLS-1$
	private static final Pattern COLOR_FUNCTION = Pattern.compile("(rgb|rgba|hsl|hsla)"); //$NON-NLS-1$

	private boolean fBuildAst = true;

	/**
	 * When false the syntax tree is not parsed: the file is a dialect without (or with optional)
	 * braces, where a property value also ends at the line end.
	 */
	public void setBuildAst(boolean buildAst)
	{
		fBuildAst = buildAst;
	}

	@Override
	public boolean isEnableType(BuildContextType contextType)
	{
		return contextType == BuildContextType.ALL;
	}

	@Override
	public void index(BuildContext context, Index index, IProgressMonitor monitor) throws CoreException
	{
		URI location = context.getDocument().getURI();
		String contents = context.getContents();
		Document document = new Document(contents);
		CSSLexemeProvider lexemes = new CSSLexemeProvider(document, new Range(0, document.getLength() - 1),
				new CSSTokenScanner());
		Set<String> classes = new LinkedHashSet<String>();
		Set<String> ids = new LinkedHashSet<String>();
		Set<String> colors = new LinkedHashSet<String>();
		// "#xxx" inside a property value (after a colon, Stylus's "=" or a property name starting a
		// line, up to ; { }) is a color, outside it is a selector. A colon outside a declaration
		// block is a pseudo-class.
		boolean inValue = false;
		int depth = 0;
		Deque<Boolean> ruleBlocks = new ArrayDeque<Boolean>(); // true for a block holding rules
		boolean pendingRuleBlock = false;
		Lexeme<CSSTokenType> prev = null;
		for (int i = 0; i < lexemes.size(); i++)
		{
			Lexeme<CSSTokenType> lexeme = lexemes.getLexeme(i);
			String text = lexeme.getText();
			boolean lineStart = prev == null
					|| contents.substring(prev.getEndingOffset(), lexeme.getStartingOffset()).indexOf('\n') >= 0;
			if (!fBuildAst && inValue && lineStart)
			{
				inValue = false;
			}
			if (("@media".equalsIgnoreCase(text) || "@supports".equalsIgnoreCase(text)) //$NON-NLS-1$ //$NON-NLS-2$
					&& (depth == 0 || Boolean.TRUE.equals(ruleBlocks.peek())))
			{
				pendingRuleBlock = true;
			}
			switch (lexeme.getType())
			{
				case LCURLY:
					depth++;
					ruleBlocks.push(pendingRuleBlock);
					pendingRuleBlock = false;
					inValue = false;
					break;
				case RCURLY:
					depth--;
					ruleBlocks.poll();
					inValue = false;
					break;
				case SEMICOLON:
					inValue = false;
					pendingRuleBlock = false;
					break;
				case EQUAL:
				case COLON:
					inValue = (depth > 0 && !Boolean.TRUE.equals(ruleBlocks.peek())) || !fBuildAst;
					break;
				case IDENTIFIER:
					// Stylus's "color #fff": a property name first on its line starts a value.
					if (!fBuildAst && lineStart && CSSMetadataLoader.getMetadata().properties.containsKey(text))
					{
						inValue = true;
					}
					break;
				case CLASS:
					if (!inValue && text.length() > 1)
					{
						classes.add(text.substring(1));
					}
					break;
				case ID:
					if (inValue)
					{
						if (HEX_COLOR.matcher(text).matches())
						{
							colors.add(text);
						}
					}
					else if (text.length() > 1)
					{
						ids.add(text.substring(1));
					}
					break;
				case FUNCTION:
					if (inValue && prev != null && COLOR_FUNCTION.matcher(prev.getText()).matches())
					{
						colors.add(prev.getText() + text);
					}
					break;
				default:
					break;
			}
			prev = lexeme;
		}
		index.remove(location);
		String path = index.getRoot().relativize(location).toString();
		if (!classes.isEmpty())
		{
			index.addEntry(CLASS, path + "\n" + StringUtil.join("\n", classes), location); //$NON-NLS-1$ //$NON-NLS-2$
		}
		if (!ids.isEmpty())
		{
			index.addEntry(IDENTIFIER, path + "\n" + StringUtil.join("\n", ids), location); //$NON-NLS-1$ //$NON-NLS-2$
		}
		if (!colors.isEmpty())
		{
			index.addEntry(COLOR, StringUtil.join("\n", colors), location); //$NON-NLS-1$
		}
	}

	@Override
	public int getPriority()
	{
		return 0;
	}
}
