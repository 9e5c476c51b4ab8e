package com.prirovio.language;

/**
 * Request to query, add or remove a project's preset libraries
 */
public class LibraryRequest {
	public String projectPath;
	public String filePath;
	/**
	 * Library names, i.e. library file names without .sdocml
	 */
	public String[] libraries;
}
