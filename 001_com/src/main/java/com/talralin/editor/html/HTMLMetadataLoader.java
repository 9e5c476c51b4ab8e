package com.talralin.editor.html;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * 把 HTML 元数据（元素、属性、事件、实体）载入 metadata:/ 索引的后台任务。
 */
public class HTMLMetadataLoader extends Job
{
	public HTMLMetadataLoader()
	{
		super("加载 HTML 元数据"); //$NON-NLS-1$
	}

	@Override
	protected IStatus run(IProgressMonitor monitor)
	{
		return Status.OK_STATUS;
	}
}
