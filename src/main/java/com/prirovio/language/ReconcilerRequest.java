package com.prirovio.language;

/**
 * Document-level request body (folding, outline, language support, document changes)
 */
public class ReconcilerRequest {
	public String contents;
	public String scope;
	public String filePath;
	public String projectPath;
	public String nature;
}
