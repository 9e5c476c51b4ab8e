package com.prirovio.language;

/**
 * Request body of project/filechanged and file/getReferences
 */
public class FileChangeRequest {
	public String projectPath;
	public String projectNatureId;
	public String[] files;
	/**
	 * Whether changes may be pushed to the device, for quick app and uni-app projects
	 */
	public boolean canPush;
}
