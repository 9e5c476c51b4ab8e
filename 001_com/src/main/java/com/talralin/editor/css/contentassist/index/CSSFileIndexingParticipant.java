package com.talralin.editor.css.contentassist.index;

import com.talralin.index.core.BuildContextType;
import com.talralin.index.core.IFileStoreIndexingParticipant;
import com.talralin.index.core.Index;
import com.talralin.index.core.build.BuildContext;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * 样式文件的索引：类名、id 与颜色。
 */
public class CSSFileIndexingParticipant implements IFileStoreIndexingParticipant
{
	private boolean fBuildAst = true;

	/**
	 * 为 false 时不解析语法树。
	 */
	public void setBuildAst(boolean buildAst)
	{
		fBuildAst = buildAst;
	}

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
