/*
 * Builds its lexeme list once, in the constructor: the range is clamped to the document, scanned
 * once with the given scanner, and each token carrying a CSSTokenType becomes a lexeme holding its
 * text; a BadLocationException ends the scan and is logged.
 */
package com.talralin.editor.css.parsing.lexer;

import com.talralin.core.logging.IdeLog;
import com.talralin.editor.common.contentassist.LexemeProvider;
import com.talralin.editor.css.parsing.CSSTokenScanner;
import com.talralin.parsing.lexer.IRange;
import com.talralin.parsing.lexer.Lexeme;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.rules.IToken;

/**
 * Lexemes, without whitespace, from scanning a document range (end offset inclusive) with
 * CSSTokenScanner. Offsets are document offsets.
 */
public class CSSLexemeProvider extends LexemeProvider<CSSTokenType>
{
	public CSSLexemeProvider(IDocument document, IRange range, CSSTokenScanner scanner)
	{
		int start = Math.max(0, range.getStartingOffset());
		// The range end is inclusive, so adding 1 makes it exclusive before clamping; e.g. range
		// 10–19 gives end 20 and a scan length of 10.
		int end = Math.min(range.getEndingOffset() + 1, document.getLength());
		if (start >= end)
		{
			return;
		}
		scanner.setRange(document, start, end - start);
		try
		{
			for (IToken token = scanner.nextToken(); !token.isEOF(); token = scanner.nextToken())
			{
				// Tokens whose data is not a CSSTokenType produce no lexeme.
				if (token.getData() instanceof CSSTokenType)
				{
					int offset = scanner.getTokenOffset();
					int length = scanner.getTokenLength();
					addLexeme(new Lexeme<CSSTokenType>((CSSTokenType) token.getData(), offset, offset + length - 1,
							document.get(offset, length)));
				}
			}
		}
		catch (BadLocationException e)
		{
			IdeLog.logError(e);
		}
	}
}
