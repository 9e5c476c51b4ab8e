package com.talralin.editor.js.contentassist.ext;

import com.talralin.editor.html.ext.CommonSpecialListHandler;
import com.talralin.parsing.lexer.IRange;

import java.util.Set;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

/**
 * "ModuleString" 值：快应用的系统模块名（@system.*），来自 JS 元数据。
 */
public class ModuleSpecialListHandler extends CommonSpecialListHandler
{
	@Override
	public void doComputeSpecialProposals(int offset, IRange replaceRange, Set<ICompletionProposal> proposals,
			boolean isApplyImmediately)
	{
		// 模块列表随 JS 元数据提供，尚未加载。
	}
}
