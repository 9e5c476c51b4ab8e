package com.prirovio.core.index;

import java.util.Map;
import java.util.Set;

import com.prirovio.language.Project;

/**
 * Index queries for references between files, per project
 */
public interface IIndexQueryHelper {

	/** Files that reference fileLocation */
	Set<String> getFileReference(Project project, String fileLocation);

	/** References of the project's JS files */
	Map<String, Set<String>> getJSReferences(Project project);

	/** References of the project's CSS files */
	Map<String, Set<String>> getCSSReferences(Project project);
}
