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
 * JS lexemes of a span of document text (scanned with JSFlexScanner, offsets are document offsets).
 */
public class JSFlexLexemeProvider extends LexemeProvider<JSTokenType>
{
	/**
	 * Scans range (end offset inclusive; any part beyond the document is ignored).
	 */
	public JSFlexLexemeProvider(IDocument document, IRange range, Scanner scanner)
	{
		scan(document, range.getStartingOffset(), range.getEndingOffset() + 1, scanner);
	}

	/**
	 * Scans the text from the start of the document to the end of offset's line (scanning from the
	 * start so regexes and template strings are recognized correctly).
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
			// scan the whole document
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
			// no lexemes for an invalid range
		}
	}
}
