package com.prirovio.language.css;

import java.util.ArrayList;
import java.util.List;

/**
 * Less/Scss outline node returned by the node service (filled in by Gson). kind is a 1-based
 * SymbolKind.
 */
public class LessScssOutLine
{
	public String name;
	public int kind;
	public Range range;
	public Range selectionRange;
	public List<LessScssOutLine> children = new ArrayList<LessScssOutLine>();

	public static class Range
	{
		public Position start;
		public Position end;
	}

	public static class Position
	{
		public int line;
		public int character;
	}
}
