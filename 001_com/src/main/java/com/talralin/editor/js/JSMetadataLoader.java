package com.talralin.editor.js;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * 加载 JS 核心元数据到 JS 类型缓存（键 "metadata:/js"）的后台任务。元数据的读取由后续实现提供。
 */
public class JSMetadataLoader extends Job
{
	public JSMetadataLoader()
	{
		super("加载 JavaScript 元数据"); //$NON-NLS-1$
	}

	/**
	 * 按类名查找正在运行的加载任务。
	 */
	@Override
	public boolean belongsTo(Object family)
	{
		return JSMetadataLoader.class.getSimpleName().equals(family);
	}

	@Override
	protected IStatus run(IProgressMonitor monitor)
	{
		return Status.OK_STATUS;
	}
}
