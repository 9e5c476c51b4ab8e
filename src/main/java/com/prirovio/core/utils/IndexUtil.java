package com.prirovio.core.utils;

import java.util.Set;

import com.prirovio.core.index.IIndexQueryHelper;
import com.prirovio.language.Project;
import com.talralin.editor.html.contentassist.HTMLIndexQueryHelper;

/**
 * Index query utilities
 */
public class IndexUtil {

	/**
	 * Files that reference file, from the project index
	 */
	public static Set<String> getFileReference(Project project, String file) {
		IIndexQueryHelper helper = HTMLIndexQueryHelper.createIndexHelper(project, null);
		return helper.getFileReference(project, file);
	}
}
