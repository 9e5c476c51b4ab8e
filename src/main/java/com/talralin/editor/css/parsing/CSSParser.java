package com.talralin.editor.css.parsing;

import com.talralin.editor.css.parsing.ast.CSSCommentNode;
import com.talralin.editor.css.parsing.ast.CSSDeclarationNode;
import com.talralin.editor.css.parsing.ast.CSSFontFaceNode;
import com.talralin.editor.css.parsing.ast.CSSKeyFramesNode;
import com.talralin.editor.css.parsing.ast.CSSMediaNode;
import com.talralin.editor.css.parsing.ast.CSSNode;
import com.talralin.editor.css.parsing.ast.CSSPageNode;
import com.talralin.editor.css.parsing.ast.CSSParseRootNode;
import com.talralin.editor.css.parsing.ast.CSSRuleNode;
import com.talralin.editor.css.parsing.ast.CSSSelectorNode;
import com.talralin.editor.css.parsing.lexer.CSSLexemeProvider;
import com.talralin.editor.css.parsing.lexer.CSSTokenType;
import com.talralin.parsing.IParseState;
import com.talralin.parsing.IParser;
import com.talralin.parsing.ParseResult;
import com.talralin.parsing.ParserPoolFactory;
import com.talralin.parsing.ast.IParseNode;
import com.talralin.parsing.lexer.Lexeme;
import com.talralin.parsing.lexer.Range;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.Document;

/**
 * Fault-tolerant CSS parser that also accepts Less, SCSS and Stylus: unknown syntax becomes a
 * declaration or rule, never a failure. A statement ends at "{", ";" or "}": one reaching "{" first
 * is a rule (or @ rule), otherwise a declaration. Node offsets add the parse state's start offset.
 */
public class CSSParser implements IParser
{
	/**
	 * Nested &lt;style&gt; in HTML is parsed through ParserPoolFactory with this content type.
	 */
	public static final String CONTENT_TYPE = "com.talralin.contenttype.css"; //$NON-NLS-1$

	private String fSource;
	private int fDelta;
	private CSSLexemeProvider fLexemes;
	private int fPos;

	/**
	 * Registers this parser for CONTENT_TYPE in ParserPoolFactory.
	 */
	public static void register()
	{
		ParserPoolFactory.register(CONTENT_TYPE, CSSParser::new);
	}

	public ParseResult parse(IParseState parseState)
	{
		fSource = parseState.getSource();
		fDelta = parseState.getStartingOffset();
		fLexemes = new CSSLexemeProvider(new Document(fSource), new Range(0, fSource.length() - 1), new CSSTokenScanner());
		fPos = 0;
		CSSParseRootNode root = new CSSParseRootNode(fDelta, fDelta + fSource.length() - 1);
		root.setChildren(parseStatements(false));
		return new ParseResult(root);
	}

	/**
	 * Parses to the end of the text, or, inside a block, up to the "}".
	 */
	private IParseNode[] parseStatements(boolean inBlock)
	{
		List<IParseNode> result = new ArrayList<IParseNode>();
		for (Lexeme<CSSTokenType> lexeme = current(); lexeme != null; lexeme = current())
		{
			if (lexeme.getType() == CSSTokenType.RCURLY && inBlock)
			{
				break;
			}
			if (lexeme.getType() == CSSTokenType.COMMENT)
			{
				result.add(new CSSCommentNode(start(lexeme), end(lexeme), lexeme.getText()));
				fPos++;
			}
			else if (lexeme.getType() == CSSTokenType.RCURLY || lexeme.getType() == CSSTokenType.SEMICOLON)
			{
				fPos++;
			}
			else
			{
				result.add(parseStatement());
			}
		}
		return result.toArray(new IParseNode[result.size()]);
	}

	private IParseNode parseStatement()
	{
		int first = fPos;
		while (current() != null && !isType(current(), CSSTokenType.LCURLY, CSSTokenType.SEMICOLON, CSSTokenType.RCURLY))
		{
			fPos++;
		}
		Lexeme<CSSTokenType> stop = current();
		if (stop == null || stop.getType() != CSSTokenType.LCURLY)
		{
			// declaration: the range includes the trailing semicolon
			String text = text(first, fPos - 1);
			int end = end(fLexemes.getLexeme(fPos - 1));
			if (stop != null && stop.getType() == CSSTokenType.SEMICOLON)
			{
				end = end(stop);
				fPos++;
			}
			return new CSSDeclarationNode(start(fLexemes.getLexeme(first)), end, text);
		}
		int headerEnd = fPos - 1;
		fPos++;
		IParseNode[] body = parseStatements(true);
		Lexeme<CSSTokenType> close = current();
		int end = end((close != null) ? close : fLexemes.getLexeme(fPos - 1));
		if (close != null)
		{
			fPos++;
		}
		int start = start(fLexemes.getLexeme(first));
		String header = text(first, headerEnd);
		CSSNode node;
		switch (fLexemes.getLexeme(first).getType())
		{
			case MEDIA:
				node = new CSSMediaNode(start, end, header);
				break;
			case PAGE:
				node = new CSSPageNode(start, end, header);
				break;
			case FONTFACE:
				node = new CSSFontFaceNode(start, end, header);
				break;
			case KEYFRAMES:
				node = new CSSKeyFramesNode(start, end, header);
				break;
			default:
				CSSRuleNode rule = new CSSRuleNode(start, end);
				addSelectors(rule, first, headerEnd);
				for (IParseNode child : body)
				{
					rule.addChild(child);
				}
				return rule;
		}
		CSSNode block = new CSSNode(start(stop), end, null);
		block.setChildren(body);
		node.addChild(block);
		return node;
	}

	/**
	 * Splits the lexemes from..to into selectors at top-level commas (those inside function
	 * parentheses are already in FUNCTION lexemes).
	 */
	private void addSelectors(CSSRuleNode rule, int from, int to)
	{
		int selectorStart = from;
		for (int i = from; i <= to + 1; i++)
		{
			if (i > to || fLexemes.getLexeme(i).getType() == CSSTokenType.COMMA)
			{
				if (selectorStart < i)
				{
					rule.addChild(new CSSSelectorNode(start(fLexemes.getLexeme(selectorStart)),
							end(fLexemes.getLexeme(i - 1)), text(selectorStart, i - 1)));
				}
				selectorStart = i + 1;
			}
		}
	}

	private Lexeme<CSSTokenType> current()
	{
		return fLexemes.getLexeme(fPos);
	}

	private static boolean isType(Lexeme<CSSTokenType> lexeme, CSSTokenType... types)
	{
		for (CSSTokenType type : types)
		{
			if (lexeme.getType() == type)
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Source text from lexeme from to lexeme to, "" when to < from.
	 */
	private String text(int from, int to)
	{
		if (to < from)
		{
			return ""; //$NON-NLS-1$
		}
		return fSource.substring(fLexemes.getLexeme(from).getStartingOffset(), fLexemes.getLexeme(to).getEndingOffset() + 1);
	}

	private int start(Lexeme<CSSTokenType> lexeme)
	{
		return lexeme.getStartingOffset() + fDelta;
	}

	private int end(Lexeme<CSSTokenType> lexeme)
	{
		return lexeme.getEndingOffset() + fDelta;
	}
}
