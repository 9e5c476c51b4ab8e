package com.talralin.editor.js.contentassist.index;

import com.talralin.editor.js.contentassist.model.TypeElement;
import com.talralin.index.core.Index;

import java.net.URI;
import java.util.Set;

/**
 * 把 JS 类型写入项目索引。写入由后续的索引实现提供。
 */
public class JSIndexWriter
{
	public void writeType(Index index, TypeElement type, URI location)
	{
	}

	public void writeRequires(Index index, Set<String> requires, URI location)
	{
	}
}
