package com.talralin.editor.js.parsing;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;

import beaver.Scanner;
import beaver.Symbol;

import com.talralin.editor.common.contentassist.LexemeProvider;
import com.talralin.editor.js.parsing.lexer.JSTokenType;
import com.talralin.parsing.lexer.IRange;
import com.talralin.parsing.lexer.Lexeme;

/**
 * 文档中一段文本的 JS 记号（用 JSFlexScanner 扫描，偏移为文档偏移）。
 */
public class JSFlexLexemeProvider extends LexemeProvider<JSTokenType>
{
	/**
	 * 扫描区间 range（结束偏移包含在内，超出文档的部分忽略）。
	 */
	public JSFlexLexemeProvider(IDocument document, IRange range, Scanner scanner)
	{
		scan(document, range.getStartingOffset(), range.getEndingOffset() + 1, scanner);
	}

	/**
	 * 扫描从文档开头到 offset 所在行末尾的文本（从开头扫描，正则和模板字符串才能正确识别）。
	 */
	public JSFlexLexemeProvider(IDocument document, int offset, Scanner scanner)
	{
		int end = document.getLength();
		try
		{
			int line = document.getLineOfOffset(Math.min(Math.max(offset, 0), end));
			end = document.getLineOffset(line) + document.getLineLength(line);
		}
		catch (BadLocationException e)
		{
			// 按整个文档扫描
		}
		scan(document, 0, end, scanner);
	}

	private void scan(IDocument document, int start, int end, Scanner scanner)
	{
		start = Math.max(0, start);
		end = Math.min(end, document.getLength());
		if (start >= end)
		{
			return;
		}
		try
		{
			JSFlexScanner jsScanner = (scanner instanceof JSFlexScanner) ? (JSFlexScanner) scanner : new JSFlexScanner();
			jsScanner.setSource(document.get(start, end - start), start);
			for (Symbol token = jsScanner.scanToken(); token.getId() != JSTokenType.EOF.getIndex(); token = jsScanner.scanToken())
			{
				addLexeme(new Lexeme<JSTokenType>(JSFlexScanner.typeOf(token), token.getStart(), token.getEnd(), (String) token.value));
			}
		}
		catch (BadLocationException e)
		{
			// 区间无效时没有记号
		}
	}
}
