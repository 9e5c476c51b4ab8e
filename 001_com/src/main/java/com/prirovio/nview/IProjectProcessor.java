package com.prirovio.nview;

import com.prirovio.language.Project;

import java.io.File;
import java.io.IOException;

/**
 * 工程文件处理器 (转换、编译工程中的文件)
 */
public interface IProjectProcessor {

	/** 处理模式, 小写后传给处理工具 */
	enum Profile {
		DEVELOPMENT, PRODUCTION
	}

	/** 是否处理此工程 */
	boolean enable(Project project);

	/** 是否处理此工程中的指定文件 */
	boolean enable(Project project, String fileName);

	/** 处理单个文件, file 为 null 时处理整个工程 */
	ProcessorResult processFile(Project project, File projectDir, File destDir, File file, Profile profile) throws IOException;

	/** 处理整个工程 */
	ProcessorResult processProject(Project project, File projectDir, File destDir, Profile profile) throws IOException;
}
