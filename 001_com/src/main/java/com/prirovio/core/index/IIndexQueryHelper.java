package com.prirovio.core.index;

import java.util.Map;
import java.util.Set;

import com.prirovio.language.Project;

/**
 * 按项目查询文件间引用关系的索引查询
 */
public interface IIndexQueryHelper {

	/** 引用了 fileLocation 的文件 */
	Set<String> getFileReference(Project project, String fileLocation);

	/** 项目中 JS 文件的引用关系 */
	Map<String, Set<String>> getJSReferences(Project project);

	/** 项目中 CSS 文件的引用关系 */
	Map<String, Set<String>> getCSSReferences(Project project);
}
