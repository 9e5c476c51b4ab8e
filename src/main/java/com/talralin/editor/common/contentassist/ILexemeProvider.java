package com.talralin.editor.common.contentassist;

import com.talralin.parsing.lexer.Lexeme;

/**
 * An ordered set of lexemes looked up by offset. A lexeme's end offset is inclusive; "in a lexeme"
 * means start <= offset <= end.
 */
public interface ILexemeProvider<T>
{
	/**
	 * Index of the lexeme containing the offset, negative when the offset is in no lexeme.
	 */
	int getLexemeIndex(int offset);

	/**
	 * Index of the lexeme containing the offset, else of the last lexeme before the offset; -1 when
	 * none.
	 */
	int getLexemeFloorIndex(int offset);

	/**
	 * Index of the lexeme containing the offset, else of the first lexeme after the offset; -1 when
	 * none.
	 */
	int getLexemeCeilingIndex(int offset);

	/**
	 * Returns null when the index is out of range.
	 */
	Lexeme<T> getLexeme(int index);

	/**
	 * The lexeme containing the offset, null when none.
	 */
	Lexeme<T> getLexemeFromOffset(int offset);

	Lexeme<T> getFloorLexeme(int offset);

	Lexeme<T> getCeilingLexeme(int offset);

	/**
	 * The last lexeme ending before the offset (end < offset), null when none.
	 */
	Lexeme<T> getPreviousLexeme(int offset);

	/**
	 * The first lexeme starting after the offset (start > offset), null when none.
	 */
	Lexeme<T> getNextLexeme(int offset);

	Lexeme<T> getFirstLexeme();

	int size();
}
