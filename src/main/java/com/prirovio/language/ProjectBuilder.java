package com.prirovio.language;

import com.talralin.core.util.StringUtil;

import java.io.File;
import java.net.URI;

/**
 * Gets the project from the request's project path and file: that project when there is a path;
 * else the file as an external project of its own; else an empty project.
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
