package com.prirovio.language;

/**
 * Result of go to definition. start/endOffset is the link's range in the current document, target*
 * the definition's range in the target file; -1 means not set.
 */
public class Definition {
	public String filePath;
	public int startOffset = -1;
	public int endOffset = -1;
	public int targetStartOffset = -1;
	public int targetEndOffset = -1;
}
