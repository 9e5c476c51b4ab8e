package com.talralin.editor.js;

import com.talralin.core.logging.IdeLog;
import com.talralin.editor.js.contentassist.index.JSIndexCacher;
import com.talralin.editor.js.contentassist.model.TypeElement;

import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Background job loading the core JS metadata into the JS type cache under key "metadata:/js": CORE
 * is the common core library, QUICKAPP the quick app library.
 */
public class JSMetadataLoader extends Job
{
	public static final String METADATA_KEY = "metadata:/js"; //$NON-NLS-1$
	public static final String CORE = "core.sdocml"; //$NON-NLS-1$
	public static final String QUICKAPP = "quickapp.sdocml"; //$NON-NLS-1$

	public JSMetadataLoader()
	{
		super("加载 JavaScript 元数据"); //$NON-NLS-1$
	}

	/**
	 * Finds the running load jobs by class name.
	 */
	@Override
	public boolean belongsTo(Object family)
	{
		return JSMetadataLoader.class.getSimpleName().equals(family);
	}

	@Override
	protected IStatus run(IProgressMonitor monitor)
	{
		JSIndexCacher cacher = JSIndexCacher.getInstance();
		if (cacher.isExistCache(METADATA_KEY))
		{
			return Status.OK_STATUS;
		}
		Map<String, Map<String, TypeElement>> metadata = new ConcurrentHashMap<String, Map<String, TypeElement>>();
		for (String name : new String[] { CORE, QUICKAPP })
		{
			try (InputStream stream = JSMetadataLoader.class.getResourceAsStream("metadata/" + name)) //$NON-NLS-1$
			{
				metadata.put(name, JSIndexCacher.toMap(ScriptDocReader.read(stream)));
			}
			catch (Exception e)
			{
				IdeLog.logError(null, e);
			}
		}
		cacher.getCacher().put(METADATA_KEY, metadata);
		return Status.OK_STATUS;
	}
}
