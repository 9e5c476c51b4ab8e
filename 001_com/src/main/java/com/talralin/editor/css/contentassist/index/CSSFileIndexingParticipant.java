package com.talralin.editor.css.contentassist.index;

import com.talralin.core.util.StringUtil;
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
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.Document;

/**
 * 样式文件的索引：选择器中的类名（css.class）、id（css.identifier）与属性值中的颜色（css.color）。
 * 每个文件在每个键下记一个值：类名与 id 为 "项目相对路径\n名称\n名称…"，颜色为 "颜色\n颜色…"。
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
	 * 为 false 时不解析语法树：文件是没有（或可以没有）花括号的方言，属性值到行尾也结束。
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
		// 属性值内（冒号或 Stylus 的 "=" 之后、到 ; { } 为止）的 "#xxx" 是颜色，其外是选择器。顶层的冒号是伪类。
		boolean inValue = false;
		int depth = 0;
		Lexeme<CSSTokenType> prev = null;
		for (int i = 0; i < lexemes.size(); i++)
		{
			Lexeme<CSSTokenType> lexeme = lexemes.getLexeme(i);
			String text = lexeme.getText();
			if (!fBuildAst && prev != null && inValue
					&& contents.substring(prev.getEndingOffset(), lexeme.getStartingOffset()).indexOf('\n') >= 0)
			{
				inValue = false;
			}
			switch (lexeme.getType())
			{
				case LCURLY:
					depth++;
					inValue = false;
					break;
				case RCURLY:
					depth--;
					inValue = false;
					break;
				case SEMICOLON:
					inValue = false;
					break;
				case EQUAL:
				case COLON:
					inValue = depth > 0 || !fBuildAst;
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
