package com.prirovio.language;

/**
 * 跳转定义的结果。start/endOffset 是当前文档中链接的范围，target* 是目标文件中定义的范围；-1 表示未设置。
 */
public class Definition {
	public String filePath;
	public int startOffset = -1;
	public int endOffset = -1;
	public int targetStartOffset = -1;
	public int targetEndOffset = -1;
}
