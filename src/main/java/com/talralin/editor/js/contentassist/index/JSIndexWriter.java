package com.talralin.editor.js.contentassist.index;

import com.talralin.core.util.StringUtil;
import com.talralin.editor.js.contentassist.model.TypeElement;
import com.talralin.index.core.Index;

import java.net.URI;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Writes JS types into the project's type cache (merged by name per file), so later queries in the
 * same indexing run can read them.
 */
public class JSIndexWriter
{
	public void writeType(Index index, TypeElement type, URI location)
	{
		if (type.getName() == null)
		{
			return;
		}
		JSIndexCacher.merge(JSIndexCacher.getInstance().getProjectCache(index).computeIfAbsent(location.toString(),
				k -> new ConcurrentHashMap<String, TypeElement>()), type);
	}

	/**
	 * Records the module paths the file requires (index key js.require).
	 */
	public void writeRequires(Index index, Set<String> requires, URI location)
	{
		index.addEntry("js.require", StringUtil.join(",", requires), location); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
