package com.prirovio.language;

/**
 * 注释切换的结果：从 startOffset 起替换 replaceLength 个字符为 replaceContent；selectionOffset 为 -1 时光标不动。
 */
public class CommentResult {
	public int startOffset;
	public int replaceLength;
	public String replaceContent;
	public int selectionOffset;
}
