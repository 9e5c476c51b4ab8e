package com.prirovio.nview;

import com.prirovio.language.Project;

import java.io.File;
import java.io.IOException;

/**
 * Project file processor (converts and compiles the project's files)
 */
public interface IProjectProcessor {

	/** Processing mode, passed to the processing tool in lower case */
	enum Profile {
		DEVELOPMENT, PRODUCTION
	}

	/** Whether to process this project */
	boolean enable(Project project);

	/** Whether to process the given file in this project */
	boolean enable(Project project, String fileName);

	/** Processes one file; processes the whole project when file is null */
	ProcessorResult processFile(Project project, File projectDir, File destDir, File file, Profile profile) throws IOException;

	/** Processes the whole project */
	ProcessorResult processProject(Project project, File projectDir, File destDir, Profile profile) throws IOException;
}
