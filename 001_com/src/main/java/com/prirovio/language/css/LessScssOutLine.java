package com.prirovio.language.css;

import java.util.ArrayList;
import java.util.List;

/**
 * node 服务返回的 Less/Scss 大纲节点（由 Gson 填充）。kind 是从 1 开始的 SymbolKind。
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
