/*
 * Public fields carry a document's text, its paths and the selection for a comment request.
 */
package com.prirovio.language;

/**
 * Request body of textDocument/didComment
 */
public class CommentRequest {
	public String contents;
	public String scope;
	public String filePath;
	public String projectPath;
	public int selectionStart;
	public int selectionEnd;
}
