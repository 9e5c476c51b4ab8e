/*
 * Lexemes of a CSS document are served by CSSLexemeProvider, which lexes only a given range with a
 * CSSTokenScanner and then answers lookups by offset and index. The first test checks lookups
 * inside, between and next to tokens; the second swaps the scanner's variable-word rule to show
 * how a dialect changes tokenization.
 */
package com.talralin.editor.css.parsing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.talralin.editor.css.internal.text.rules.IdentifierWithPrefixDetector;
import com.talralin.editor.css.parsing.lexer.CSSLexemeProvider;
import com.talralin.editor.css.parsing.lexer.CSSTokenType;
import com.talralin.parsing.lexer.Lexeme;
import com.talralin.parsing.lexer.Range;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.WordRule;
import org.junit.Test;

public class CSSLexemeProviderTest
{
	@Test
	public void lexemesAroundOffset()
	{
		IDocument doc = new Document("xx a { color: rgb(1, 2) \"s\" } @import");
		// range 3..29 excludes the leading "xx " and the trailing "@import"
		CSSLexemeProvider provider = new CSSLexemeProvider(doc, new Range(3, 29), new CSSTokenScanner());
		assertEquals(8, provider.size());
		Lexeme<CSSTokenType> color = provider.getLexemeFromOffset(9);
		assertEquals("color", color.getText());
		assertEquals(CSSTokenType.IDENTIFIER, color.getType());
		assertEquals(7, color.getStartingOffset());
		assertEquals(CSSTokenType.LCURLY, provider.getPreviousLexeme(7).getType());
		assertEquals(CSSTokenType.COLON, provider.getNextLexeme(9).getType());
		// Offset 6 is the space between "{" and "color", so no lexeme holds it, while floor and
		// ceiling return the neighbours on either side.
		assertNull(provider.getLexemeFromOffset(6));
		assertEquals("{", provider.getFloorLexeme(6).getText());
		assertEquals("color", provider.getCeilingLexeme(6).getText());
		// Offset 20 is the space inside the parentheses; the FUNCTION lexeme spans the whole
		// argument list, and the name rgb is a separate lexeme before it.
		Lexeme<CSSTokenType> fn = provider.getLexemeFromOffset(20);
		assertEquals(CSSTokenType.FUNCTION, fn.getType());
		assertEquals("(1, 2)", fn.getText());
		assertEquals("rgb", provider.getPreviousLexeme(fn.getStartingOffset()).getText());
		assertEquals(CSSTokenType.DOUBLE_QUOTED_STRING, provider.getLexemeFromOffset(25).getType());
	}

	@Test
	public void varWordsHook()
	{
		IDocument doc = new Document("$w = 1");
		CSSLexemeProvider plain = new CSSLexemeProvider(doc, new Range(0, 5), new CSSTokenScanner());
		// Range(0, 5) covers all six characters; with the default rule "$w" is not an identifier.
		assertEquals(CSSTokenType.OTHER, plain.getFirstLexeme().getType());

		// The overridden hook makes a "$"-prefixed word one IDENTIFIER lexeme, so "=" becomes the
		// second lexeme.
		CSSLexemeProvider dialect = new CSSLexemeProvider(doc, new Range(0, 5), new CSSTokenScanner()
		{
			@Override
			protected IRule createVarWordsRule()
			{
				return new WordRule(new IdentifierWithPrefixDetector('$'), createToken(CSSTokenType.IDENTIFIER));
			}
		});
		assertEquals("$w", dialect.getFirstLexeme().getText());
		assertEquals(CSSTokenType.IDENTIFIER, dialect.getFirstLexeme().getType());
		assertEquals(CSSTokenType.EQUAL, dialect.getLexeme(1).getType());
	}
}
