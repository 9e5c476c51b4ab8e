package com.prirovio.core.utils;

import java.util.Set;

import com.prirovio.core.index.IIndexQueryHelper;
import com.prirovio.language.Project;
import com.talralin.editor.html.contentassist.HTMLIndexQueryHelper;

/**
 * 索引查询工具类
 */
public class IndexUtil {

	/**
	 * 从项目索引中查出引用了 file 的文件
	 */
	public static Set<String> getFileReference(Project project, String file) {
		IIndexQueryHelper helper = HTMLIndexQueryHelper.createIndexHelper(project, null);
		return helper.getFileReference(project, file);
	}
}
