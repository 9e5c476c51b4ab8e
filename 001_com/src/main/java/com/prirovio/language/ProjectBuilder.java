package com.prirovio.language;

import com.talralin.core.util.StringUtil;

import java.io.File;
import java.net.URI;

/**
 * 按请求中的项目路径和文件得到项目：有项目路径时为该项目；没有时文件自成一个外部项目；都没有时为空项目。
 */
public class ProjectBuilder {

	public static Project build(String projectPath, URI fileUri) {
		if (StringUtil.isNotBlank(projectPath)) {
			return new Project(projectPath);
		}
		if (fileUri != null) {
			return ExternalFileProjects.get(fileUri);
		}
		return new NullProject();
	}

	public static Project build(String projectPath, String filePath) {
		return build(projectPath, StringUtil.isBlank(filePath) ? null : new File(filePath).toURI());
	}
}
