package com.prirovio.language;

/**
 * 项目预置库的查询、添加和移除请求
 */
public class LibraryRequest {
	public String projectPath;
	public String filePath;
	/**
	 * 库名，即库文件名去掉 .sdocml
	 */
	public String[] libraries;
}
