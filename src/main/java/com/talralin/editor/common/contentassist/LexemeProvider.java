package com.talralin.editor.common.contentassist;

import java.util.ArrayList;
import java.util.List;

import com.talralin.parsing.lexer.Lexeme;

/**
 * Common implementation of ILexemeProvider. Subclasses scan the text when constructed, calling
 * addLexeme in offset order.
 */
public abstract class LexemeProvider<T> implements ILexemeProvider<T>
{
	private final List<Lexeme<T>> lexemes = new ArrayList<Lexeme<T>>();

	/**
	 * Appends a lexeme, which must come after the existing ones.
	 */
	protected void addLexeme(Lexeme<T> lexeme)
	{
		lexemes.add(lexeme);
	}

	/**
	 * Binary search: the index of the lexeme containing the offset, else -(insertion point) - 1,
	 * the insertion point being the index of the first lexeme with start > offset.
	 */
	public int getLexemeIndex(int offset)
	{
		int low = 0;
		int high = lexemes.size() - 1;
		while (low <= high)
		{
			int mid = (low + high) >>> 1;
			Lexeme<T> lexeme = lexemes.get(mid);
			if (offset < lexeme.getStartingOffset())
			{
				high = mid - 1;
			}
			else if (offset > lexeme.getEndingOffset())
			{
				low = mid + 1;
			}
			else
			{
				return mid;
			}
		}
		return -(low + 1);
	}

	public int getLexemeFloorIndex(int offset)
	{
		int index = getLexemeIndex(offset);
		return (index >= 0) ? index : -(index + 1) - 1;
	}

	public int getLexemeCeilingIndex(int offset)
	{
		int index = getLexemeIndex(offset);
		if (index < 0)
		{
			index = -(index + 1);
		}
		return (index < lexemes.size()) ? index : -1;
	}

	public Lexeme<T> getLexeme(int index)
	{
		return (0 <= index && index < lexemes.size()) ? lexemes.get(index) : null;
	}

	public Lexeme<T> getLexemeFromOffset(int offset)
	{
		return getLexeme(getLexemeIndex(offset));
	}

	public Lexeme<T> getFloorLexeme(int offset)
	{
		return getLexeme(getLexemeFloorIndex(offset));
	}

	public Lexeme<T> getCeilingLexeme(int offset)
	{
		return getLexeme(getLexemeCeilingIndex(offset));
	}

	public Lexeme<T> getPreviousLexeme(int offset)
	{
		int index = getLexemeIndex(offset);
		return getLexeme((index >= 0) ? index - 1 : -(index + 1) - 1);
	}

	public Lexeme<T> getNextLexeme(int offset)
	{
		int index = getLexemeIndex(offset);
		return getLexeme((index >= 0) ? index + 1 : -(index + 1));
	}

	public Lexeme<T> getFirstLexeme()
	{
		return getLexeme(0);
	}

	public int size()
	{
		return lexemes.size();
	}
}
