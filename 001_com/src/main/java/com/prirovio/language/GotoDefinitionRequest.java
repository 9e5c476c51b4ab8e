package com.prirovio.language;

/**
 * textDocument/gotoDefinition 的请求体
 */
public class GotoDefinitionRequest {
	public String scope;
	public String contents;
	public String filePath;
	public String projectPath;
	public String nature;
	public int offset;
}
