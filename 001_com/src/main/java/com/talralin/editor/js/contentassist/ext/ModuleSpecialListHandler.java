package com.talralin.editor.js.contentassist.ext;

import com.talralin.editor.html.ext.CommonSpecialListHandler;
import com.talralin.editor.js.contentassist.JSIndexQueryHelper;
import com.talralin.editor.js.contentassist.model.TypeElement;
import com.talralin.parsing.lexer.IRange;
import com.prirovio.language.Completion;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

/**
 * "ModuleString" 值：快应用的系统模块名（@system.*），即 JS 元数据中以 "@system." 开头的类型。
 */
public class ModuleSpecialListHandler extends CommonSpecialListHandler
{
	private static final String PREFIX = "@system."; //$NON-NLS-1$

	@Override
	public void doComputeSpecialProposals(int offset, IRange replaceRange, Set<ICompletionProposal> proposals,
			boolean isApplyImmediately)
	{
		JSIndexQueryHelper queryHelper = getProject().getJSIndexQueryHelper(getDocument());
		Map<String, String> values = new LinkedHashMap<String, String>();
		for (TypeElement type : queryHelper.getTypes())
		{
			if (type.getName() != null && type.getName().startsWith(PREFIX))
			{
				values.put(type.getName(), type.getDescription());
			}
		}
		addProposals(replaceRange, proposals, values, Completion.Type.STRING, -1, isApplyImmediately);
	}
}
