package com.talralin.editor.html.contentassist.index;

import com.talralin.index.core.BuildContextType;
import com.talralin.index.core.IFileStoreIndexingParticipant;
import com.talralin.index.core.Index;
import com.talralin.index.core.build.BuildContext;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * HTML 类文件的索引：引用的脚本、样式、页面，类名与 id。
 */
public class HTMLFileIndexingParticipant implements IFileStoreIndexingParticipant
{
	@Override
	public boolean isEnableType(BuildContextType contextType)
	{
		return false;
	}

	@Override
	public void index(BuildContext context, Index index, IProgressMonitor monitor) throws CoreException
	{
	}

	@Override
	public int getPriority()
	{
		return 0;
	}
}
