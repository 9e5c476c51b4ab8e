package com.talralin.editor.html.parsing.lexer;

import com.talralin.editor.common.contentassist.LexemeProvider;
import com.talralin.editor.html.HTMLTagScanner;
import com.talralin.parsing.lexer.Lexeme;

import java.util.List;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;

/**
 * 偏移所在标签的词法单元。偏移不在标签内（从 "&lt;" 到 "&gt;"）时没有单元。
 */
public class HTMLLexemeProvider extends LexemeProvider<HTMLTokenType>
{
	public HTMLLexemeProvider(IDocument document, int offset, HTMLTagScanner scanner)
	{
		int start = findTagStart(document, offset);
		if (start < 0)
		{
			return;
		}
		List<Lexeme<HTMLTokenType>> lexemes = scanner.scanTag(document, start);
		HTMLTokenType last = lexemes.isEmpty() ? null : lexemes.get(lexemes.size() - 1).getType();
		// 没有 "&gt;" 的标签（正在输入）延伸到光标处
		if (last != null && (offset <= lexemes.get(lexemes.size() - 1).getEndingOffset()
				|| last != HTMLTokenType.TAG_END && last != HTMLTokenType.SELF_CLOSING))
		{
			for (Lexeme<HTMLTokenType> lexeme : lexemes)
			{
				addLexeme(lexeme);
			}
		}
	}

	/**
	 * 偏移处或之前最近的标签开始（"&lt;" 后跟字母或 "/"），没有时返回 -1。
	 */
	private static int findTagStart(IDocument document, int offset)
	{
		try
		{
			for (int i = Math.min(offset, document.getLength() - 2); i >= 0; i--)
			{
				char next = document.getChar(i + 1);
				if (document.getChar(i) == '<' && (Character.isLetter(next) || next == '/'))
				{
					return i;
				}
			}
		}
		catch (BadLocationException e)
		{
			// 不会发生：下标都在文档内
		}
		return -1;
	}
}
