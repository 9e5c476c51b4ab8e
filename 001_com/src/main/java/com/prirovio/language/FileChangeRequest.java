package com.prirovio.language;

/**
 * project/filechanged 与 file/getReferences 的请求体
 */
public class FileChangeRequest {
	public String projectPath;
	public String projectNatureId;
	public String[] files;
	/**
	 * 快应用和 uni-app 项目是否允许把变更推送到设备
	 */
	public boolean canPush;
}
