package com.talralin.editor.html.parsing.lexer;

import com.talralin.editor.common.contentassist.LexemeProvider;
import com.talralin.editor.html.HTMLTagScanner;
import com.talralin.parsing.lexer.Lexeme;

import java.util.List;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;

/**
 * Lexemes of the tag at the offset. No lexemes when the offset is not inside a tag (from "&lt;" to
 * "&gt;").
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
		// a tag without "&gt;" (being typed) extends to the cursor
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
	 * The nearest tag start ("&lt;" followed by a letter or "/") before the offset, -1 when none (a
	 * tag starting at the offset is the next one, not the one being typed).
	 */
	private static int findTagStart(IDocument document, int offset)
	{
		try
		{
			for (int i = Math.min(offset - 1, document.getLength() - 2); i >= 0; i--)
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
			// cannot happen: the indexes are all inside the document
		}
		return -1;
	}
}
