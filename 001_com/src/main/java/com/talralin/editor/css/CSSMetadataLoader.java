package com.talralin.editor.css;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * 把 CSS 元数据（属性、元素、伪类、at 规则）载入元数据索引的后台任务。任务族为类名。
 */
public class CSSMetadataLoader extends Job
{
	public CSSMetadataLoader()
	{
		super("加载 CSS 元数据"); //$NON-NLS-1$
	}

	/**
	 * 已有同类任务在排队或运行时为 true。
	 */
	public boolean existsSameJobs()
	{
		return Job.getJobManager().find(CSSMetadataLoader.class.getSimpleName()).length > 0;
	}

	@Override
	public boolean belongsTo(Object family)
	{
		return CSSMetadataLoader.class.getSimpleName().equals(family);
	}

	@Override
	protected IStatus run(IProgressMonitor monitor)
	{
		return Status.OK_STATUS;
	}
}
