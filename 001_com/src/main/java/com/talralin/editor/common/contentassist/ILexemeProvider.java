package com.talralin.editor.common.contentassist;

import com.talralin.parsing.lexer.Lexeme;

/**
 * 按偏移查找的一组有序词法单元。单元的结束偏移包含在内；"在单元内" 指 start <= offset <= end。
 */
public interface ILexemeProvider<T>
{
	/**
	 * 包含偏移的单元下标，偏移不在任何单元内时返回负数。
	 */
	int getLexemeIndex(int offset);

	/**
	 * 包含偏移的单元下标，否则为偏移之前的最后一个单元的下标；没有时返回 -1。
	 */
	int getLexemeFloorIndex(int offset);

	/**
	 * 包含偏移的单元下标，否则为偏移之后的第一个单元的下标；没有时返回 -1。
	 */
	int getLexemeCeilingIndex(int offset);

	/**
	 * 下标越界时返回 null。
	 */
	Lexeme<T> getLexeme(int index);

	/**
	 * 包含偏移的单元，没有时返回 null。
	 */
	Lexeme<T> getLexemeFromOffset(int offset);

	Lexeme<T> getFloorLexeme(int offset);

	Lexeme<T> getCeilingLexeme(int offset);

	/**
	 * 结束于偏移之前（end < offset）的最后一个单元，没有时返回 null。
	 */
	Lexeme<T> getPreviousLexeme(int offset);

	/**
	 * 开始于偏移之后（start > offset）的第一个单元，没有时返回 null。
	 */
	Lexeme<T> getNextLexeme(int offset);

	Lexeme<T> getFirstLexeme();

	int size();
}
