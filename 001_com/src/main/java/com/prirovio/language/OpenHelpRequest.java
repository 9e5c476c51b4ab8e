package com.prirovio.language;

/**
 * textDocument/openHelp 的请求体
 */
public class OpenHelpRequest {
	public String scope;
	public String contents;
	public String filePath;
	public String projectPath;
	public String nature;
	public int offset;
}
