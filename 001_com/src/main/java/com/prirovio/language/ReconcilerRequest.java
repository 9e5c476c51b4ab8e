package com.prirovio.language;

/**
 * 文档级请求体（折叠、大纲、语言支持、文档变更）
 */
public class ReconcilerRequest {
	public String contents;
	public String scope;
	public String filePath;
	public String projectPath;
	public String nature;
}
