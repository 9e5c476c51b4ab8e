package com.prirovio.language;

/**
 * textDocument/didComment 的请求体
 */
public class CommentRequest {
	public String contents;
	public String scope;
	public String filePath;
	public String projectPath;
	public int selectionStart;
	public int selectionEnd;
}
