package com.talralin.editor.html;

import com.talralin.editor.html.parsing.lexer.HTMLTokenType;
import com.talralin.parsing.lexer.Lexeme;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.MultiLineRule;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.rules.WhitespaceRule;

/**
 * 标签内部的扫描器。记号的 data 为 HTMLTokenType：带引号的属性值连同引号是一个记号，值前的 "=" 单独一个记号；
 * 紧跟 "&lt;"、"&lt;/" 的名称为 TAG_NAME，紧跟 "=" 的为 ATTR_VALUE，其余为 ATTRIBUTE。
 */
public class HTMLTagScanner extends RuleBasedScanner
{
	private final Map<HTMLTokenType, IToken> fTokens = new EnumMap<HTMLTokenType, IToken>(HTMLTokenType.class);
	private HTMLTokenType fLastType;

	/**
	 * @param returnWhitespace
	 *            为 true 时空白作为 WHITESPACE 记号返回，否则返回 Token.WHITESPACE（不产生词法单元）
	 */
	public HTMLTagScanner(boolean returnWhitespace)
	{
		for (HTMLTokenType type : HTMLTokenType.values())
		{
			fTokens.put(type, new Token(type));
		}
		setRules(new IRule[] {
				new WhitespaceRule(c -> Character.isWhitespace(c),
						returnWhitespace ? fTokens.get(HTMLTokenType.WHITESPACE) : Token.WHITESPACE),
				new MultiLineRule("\"", "\"", fTokens.get(HTMLTokenType.DOUBLE_QUOTED_STRING), (char) 0, true),
				new MultiLineRule("'", "'", fTokens.get(HTMLTokenType.SINGLE_QUOTED_STRING), (char) 0, true),
				this::evaluateTagPart });
	}

	@Override
	public void setRange(IDocument document, int offset, int length)
	{
		super.setRange(document, offset, length);
		fLastType = null;
	}

	@Override
	public IToken nextToken()
	{
		IToken token = super.nextToken();
		if (token.getData() instanceof HTMLTokenType && token.getData() != HTMLTokenType.WHITESPACE)
		{
			fLastType = (HTMLTokenType) token.getData();
		}
		return token;
	}

	/**
	 * 扫描从 start（"&lt;" 处）开始的一个标签，到 "&gt;" 或 "/&gt;" 为止（包含）；遇到下一个 "&lt;" 标签开始或文末时停止。
	 */
	public List<Lexeme<HTMLTokenType>> scanTag(IDocument document, int start)
	{
		List<Lexeme<HTMLTokenType>> result = new ArrayList<Lexeme<HTMLTokenType>>();
		setRange(document, start, document.getLength() - start);
		for (IToken token = nextToken(); !token.isEOF(); token = nextToken())
		{
			if (!(token.getData() instanceof HTMLTokenType))
			{
				continue;
			}
			HTMLTokenType type = (HTMLTokenType) token.getData();
			if (!result.isEmpty() && (type == HTMLTokenType.START_TAG || type == HTMLTokenType.END_TAG))
			{
				break;
			}
			int offset = getTokenOffset();
			try
			{
				result.add(new Lexeme<HTMLTokenType>(type, offset, offset + getTokenLength() - 1,
						document.get(offset, getTokenLength())));
			}
			catch (BadLocationException e)
			{
				break;
			}
			if (type == HTMLTokenType.TAG_END || type == HTMLTokenType.SELF_CLOSING)
			{
				break;
			}
		}
		return result;
	}

	/**
	 * 标点（&lt; &lt;/ &gt; /&gt; =）与名称、无引号值。
	 */
	private IToken evaluateTagPart(ICharacterScanner scanner)
	{
		int c = scanner.read();
		switch (c)
		{
			case '<':
				if (scanner.read() == '/')
				{
					return fTokens.get(HTMLTokenType.END_TAG);
				}
				scanner.unread();
				return fTokens.get(HTMLTokenType.START_TAG);
			case '>':
				return fTokens.get(HTMLTokenType.TAG_END);
			case '=':
				return fTokens.get(HTMLTokenType.EQUAL);
			case '/':
				if (scanner.read() == '>')
				{
					return fTokens.get(HTMLTokenType.SELF_CLOSING);
				}
				scanner.unread();
				break;
			default:
				break;
		}
		int length = 0;
		while (c != ICharacterScanner.EOF && !Character.isWhitespace(c) && "<>\"'=".indexOf(c) < 0)
		{
			if (c == '/')
			{
				int next = scanner.read();
				scanner.unread();
				if (next == '>')
				{
					break;
				}
			}
			length++;
			c = scanner.read();
		}
		scanner.unread();
		if (length == 0)
		{
			return Token.UNDEFINED;
		}
		if (fLastType == HTMLTokenType.START_TAG || fLastType == HTMLTokenType.END_TAG)
		{
			return fTokens.get(HTMLTokenType.TAG_NAME);
		}
		return fTokens.get(fLastType == HTMLTokenType.EQUAL ? HTMLTokenType.ATTR_VALUE : HTMLTokenType.ATTRIBUTE);
	}
}
