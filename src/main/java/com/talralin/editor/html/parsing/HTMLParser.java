package com.talralin.editor.html.parsing;

import com.talralin.editor.css.parsing.CSSParser;
import com.talralin.editor.html.HTMLTagScanner;
import com.talralin.editor.html.parsing.ast.HTMLAttributeNode;
import com.talralin.editor.html.parsing.ast.HTMLCommentNode;
import com.talralin.editor.html.parsing.ast.HTMLElementNode;
import com.talralin.editor.html.parsing.ast.HTMLSpecialNode;
import com.talralin.editor.html.parsing.ast.HTMLTextNode;
import com.talralin.editor.html.parsing.lexer.HTMLTokenType;
import com.talralin.editor.js.parsing.JSParser;
import com.talralin.parsing.IParseState;
import com.talralin.parsing.IParser;
import com.talralin.parsing.ParseResult;
import com.talralin.parsing.ParserPoolFactory;
import com.talralin.parsing.ast.IParseNode;
import com.talralin.parsing.ast.IParseNodeAttribute;
import com.talralin.parsing.ast.ParseNode;
import com.talralin.parsing.lexer.Lexeme;
import com.talralin.parsing.lexer.Range;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

import org.eclipse.jface.text.Document;

/**
 * Fault-tolerant HTML parser for plain pages, Vue single-file components and quick app ux pages.
 * Unclosed elements close implicitly when the parent ends or at the end of the text; end tags
 * without a matching start tag are ignored; &lt;!DOCTYPE&gt;, &lt;?...?&gt;, &lt;%...%&gt; produce
 * no node. Offsets add the parse state's start offset.
 */
public class HTMLParser implements IParser
{
	public static final String CONTENT_TYPE = "com.talralin.contenttype.html"; //$NON-NLS-1$

	private static final Set<String> VOID_ELEMENTS = new HashSet<String>(Arrays.asList("area", "base", "br", "col", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			"embed", "hr", "img", "input", "link", "meta", "param", "source", "track", "wbr")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$
	/** When a start tag of the same name appears again, the previous (unclosed) one ends */
	private static final Set<String> SELF_CLOSED_BY_SIBLING = new HashSet<String>(Arrays.asList("li", "p", "option", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			"dt", "dd", "tr", "td", "th")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
	/** Script types parsed as JS */
	private static final Pattern JS_TYPE = Pattern.compile("(?i).*(javascript|ecmascript|module|babel|jsx).*"); //$NON-NLS-1$

	private String fSource;
	private int fOffset;
	private boolean fParseNested;
	private Document fDocument;
	private HTMLTagScanner fScanner;
	private ParseNode fCurrent;

	/**
	 * Registers with ParserPoolFactory as the parser of com.talralin.contenttype.html.
	 */
	public static void register()
	{
		ParserPoolFactory.register(CONTENT_TYPE, HTMLParser::new);
	}

	public ParseResult parse(IParseState parseState) throws Exception
	{
		fSource = parseState.getSource();
		fOffset = parseState.getStartingOffset();
		fParseNested = !(parseState instanceof HTMLParseState) || ((HTMLParseState) parseState).isParseNestedLanguage();
		fDocument = new Document(fSource);
		fScanner = new HTMLTagScanner(false);
		HTMLParseRootNode root = new HTMLParseRootNode(fOffset, fOffset + fSource.length() - 1);
		fCurrent = root;
		int length = fSource.length();
		int textStart = 0;
		int pos = fSource.indexOf('<');
		while (pos >= 0 && pos + 1 < length)
		{
			char next = fSource.charAt(pos + 1);
			int end;
			if (fSource.startsWith("<!--", pos)) //$NON-NLS-1$
			{
				end = skipTo("-->", pos + 4); //$NON-NLS-1$
				addText(textStart, pos);
				fCurrent.addChild(new HTMLCommentNode(fSource.substring(pos, end), fOffset + pos, fOffset + end - 1));
			}
			else if (next == '!' || next == '?' || next == '%')
			{
				end = skipTo(next == '!' ? ">" : next + ">", pos + 2); //$NON-NLS-1$ //$NON-NLS-2$
				addText(textStart, pos);
			}
			else if (Character.isLetter(next) || (next == '/' && pos + 2 < length && Character.isLetter(fSource.charAt(pos + 2))))
			{
				addText(textStart, pos);
				end = parseTag(pos);
			}
			else
			{
				pos = fSource.indexOf('<', pos + 1);
				continue;
			}
			textStart = end;
			pos = fSource.indexOf('<', end);
		}
		addText(textStart, length);
		while (fCurrent != root)
		{
			closeCurrent(-1);
		}
		return new ParseResult(root);
	}

	/**
	 * Returns the position after terminator, the end of the text when not found.
	 */
	private int skipTo(String terminator, int from)
	{
		int index = fSource.indexOf(terminator, from);
		return (index < 0) ? fSource.length() : index + terminator.length();
	}

	/**
	 * Adds non-blank text [start, end) as a text child of the current element.
	 */
	private void addText(int start, int end)
	{
		if (start < end && fSource.substring(start, end).trim().length() > 0)
		{
			fCurrent.addChild(new HTMLTextNode(fSource.substring(start, end), fOffset + start, fOffset + end - 1));
		}
	}

	/**
	 * Parses the start or end tag at pos, returning the position after the tag.
	 */
	private int parseTag(int pos)
	{
		List<Lexeme<HTMLTokenType>> lexemes = fScanner.scanTag(fDocument, pos);
		Lexeme<HTMLTokenType> last = lexemes.get(lexemes.size() - 1);
		Lexeme<HTMLTokenType> name = lexemes.get(1);
		int tagEnd = last.getEndingOffset();
		if (lexemes.get(0).getType() == HTMLTokenType.END_TAG)
		{
			closeElement(name.getText(), tagEnd);
			return tagEnd + 1;
		}
		List<IParseNodeAttribute> attributes = new ArrayList<IParseNodeAttribute>();
		for (int i = 2; i < lexemes.size(); i++)
		{
			Lexeme<HTMLTokenType> lexeme = lexemes.get(i);
			if (lexeme.getType() != HTMLTokenType.ATTRIBUTE)
			{
				continue;
			}
			Lexeme<HTMLTokenType> value = (i + 2 < lexemes.size() && lexemes.get(i + 1).getType() == HTMLTokenType.EQUAL)
					? lexemes.get(i + 2) : null;
			if (value != null && value.getType() != HTMLTokenType.ATTR_VALUE && value.getType() != HTMLTokenType.DOUBLE_QUOTED_STRING
					&& value.getType() != HTMLTokenType.SINGLE_QUOTED_STRING)
			{
				value = null;
			}
			if (value == null)
			{
				attributes.add(new HTMLAttributeNode(lexeme.getText(), "", //$NON-NLS-1$
						new Range(fOffset + lexeme.getEndingOffset() + 1, fOffset + lexeme.getEndingOffset())));
				continue;
			}
			attributes.add(new HTMLAttributeNode(lexeme.getText(), unquote(value),
					new Range(fOffset + value.getStartingOffset(), fOffset + value.getEndingOffset())));
			i += 2;
		}
		String tagName = name.getText();
		String lowerName = tagName.toLowerCase(Locale.ENGLISH);
		if (fCurrent instanceof HTMLElementNode && SELF_CLOSED_BY_SIBLING.contains(lowerName)
				&& lowerName.equalsIgnoreCase(((HTMLElementNode) fCurrent).getName()))
		{
			closeCurrent(-1);
		}
		IParseNodeAttribute[] attrs = attributes.toArray(new IParseNodeAttribute[attributes.size()]);
		boolean special = "script".equals(lowerName) || "style".equals(lowerName); //$NON-NLS-1$ //$NON-NLS-2$
		HTMLElementNode element = special
				? new HTMLSpecialNode(tagName, fOffset + name.getStartingOffset(), attrs, fOffset + pos, fOffset + tagEnd)
				: new HTMLElementNode(tagName, fOffset + name.getStartingOffset(), attrs, fOffset + pos, fOffset + tagEnd);
		fCurrent.addChild(element);
		if (last.getType() == HTMLTokenType.SELF_CLOSING || VOID_ELEMENTS.contains(lowerName))
		{
			return tagEnd + 1;
		}
		if (special)
		{
			return parseSpecialContent((HTMLSpecialNode) element, lowerName, tagEnd + 1);
		}
		fCurrent = element;
		return tagEnd + 1;
	}

	private static String unquote(Lexeme<HTMLTokenType> value)
	{
		String text = value.getText();
		if (value.getType() == HTMLTokenType.ATTR_VALUE)
		{
			return text;
		}
		boolean closed = text.length() > 1 && text.charAt(text.length() - 1) == text.charAt(0);
		return text.substring(1, closed ? text.length() - 1 : text.length());
	}

	/**
	 * Keeps script and style content as is up to "&lt;/name", handing it to the JS or CSS parser as
	 * needed. Returns the position after the end tag.
	 */
	private int parseSpecialContent(HTMLSpecialNode element, String name, int contentStart)
	{
		int contentEnd = fSource.indexOf("</", contentStart); //$NON-NLS-1$
		while (contentEnd >= 0 && !fSource.regionMatches(true, contentEnd + 2, name, 0, name.length()))
		{
			contentEnd = fSource.indexOf("</", contentEnd + 2); //$NON-NLS-1$
		}
		int end;
		if (contentEnd < 0)
		{
			contentEnd = fSource.length();
			end = contentEnd;
		}
		else
		{
			end = skipTo(">", contentEnd); //$NON-NLS-1$
		}
		element.setLocation(element.getStartingOffset(), fOffset + end - 1);
		if (contentStart >= contentEnd)
		{
			return end;
		}
		String content = fSource.substring(contentStart, contentEnd);
		IParseNode child = null;
		String contentType = "style".equals(name) ? CSSParser.CONTENT_TYPE //$NON-NLS-1$
				: (element.getAttributeValue("type") == null || JS_TYPE.matcher(element.getAttributeValue("type")).matches()) //$NON-NLS-1$ //$NON-NLS-2$
						? JSParser.CONTENT_TYPE : null;
		if (fParseNested && contentType != null)
		{
			try
			{
				child = ParserPoolFactory.parse(contentType, content, fOffset + contentStart).getRootNode();
			}
			catch (Exception e)
			{
				// no parser registered or parsing failed: fall back to raw content
			}
		}
		element.addChild((child != null) ? child
				: new HTMLTextNode(content, fOffset + contentStart, fOffset + contentEnd - 1));
		return end;
	}

	/**
	 * End tag: closes the nearest element of the same name (case-insensitive) and the unclosed
	 * elements inside it; ignored when there is no such element.
	 */
	private void closeElement(String name, int tagEnd)
	{
		for (IParseNode node = fCurrent; node instanceof HTMLElementNode; node = node.getParent())
		{
			if (((HTMLElementNode) node).getName().equalsIgnoreCase(name))
			{
				while (fCurrent != node)
				{
					closeCurrent(-1);
				}
				closeCurrent(fOffset + tagEnd);
				return;
			}
		}
	}

	/**
	 * Closes the current element. end -1 means an implicit close: ending at the last child or at
	 * the end of the start tag.
	 */
	private void closeCurrent(int end)
	{
		IParseNode last = fCurrent.getLastChild();
		if (end < 0)
		{
			end = Math.max(fCurrent.getEndingOffset(), (last == null) ? -1 : last.getEndingOffset());
		}
		fCurrent.setLocation(fCurrent.getStartingOffset(), end);
		fCurrent = (ParseNode) fCurrent.getParent();
	}
}
