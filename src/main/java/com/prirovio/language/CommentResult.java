package com.prirovio.language;

/**
 * Result of toggling a comment: replace replaceLength characters from startOffset with
 * replaceContent; the caret stays put when selectionOffset is -1.
 */
public class CommentResult {
	public int startOffset;
	public int replaceLength;
	public String replaceContent;
	public int selectionOffset;
}
