/*
 * Public fields carry the document text, its paths and the caret offset to resolve.
 */
package com.prirovio.language;

/**
 * Request body of textDocument/gotoDefinition
 */
public class GotoDefinitionRequest {
	public String scope;
	public String contents;
	public String filePath;
	public String projectPath;
	public String nature;
	public int offset;
}
