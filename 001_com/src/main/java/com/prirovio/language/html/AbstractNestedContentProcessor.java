package com.prirovio.language.html;

import com.talralin.editor.js.inferencing.JSScope;
import com.talralin.editor.js.parsing.ast.JSNode;
import com.talralin.editor.js.parsing.ast.JSObjectNode;
import com.talralin.parsing.lexer.IRange;
import com.prirovio.language.Options;
import com.prirovio.language.Project;
import com.prirovio.language.TextDocument;
import com.prirovio.language.js.JSContentProcessor;
import com.prirovio.language.js.JSVueForNode;

import java.util.List;
import java.util.Map;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.contentassist.ICompletionProposal;

/**
 * 页面模板中嵌入表达式（{{…}} 与绑定属性值）的补全基类，表达式按 JS 处理。
 */
public abstract class AbstractNestedContentProcessor extends JSContentProcessor implements INestedContentProcessor
{
	@Override
	public void init(Project project, TextDocument doc)
	{
		init(doc, project);
	}

	/**
	 * option.offset 处的 __html_template 分区，不在模板中时为 null。
	 */
	@Override
	public ITypedRegion matches(Project project, IDocument document, Options option)
	{
		try
		{
			ITypedRegion region = document.getPartition(option.offset);
			return "__html_template".equals(region.getType()) ? region : null; //$NON-NLS-1$
		}
		catch (BadLocationException e)
		{
			return null;
		}
	}

	@Override
	public ICompletionProposal[] computeCompletions(Project project, IDocument document, ITypedRegion region,
			Options option)
	{
		return null;
	}

	@Override
	public ICompletionProposal[] computeAttrubuteValues(Project project, IDocument document, IRange activeRange,
			String elementName, String attributeName, Options option)
	{
		return null;
	}

	/**
	 * 声明循环的属性名。
	 */
	protected String getForDirectiveName()
	{
		return "v-for"; //$NON-NLS-1$
	}

	/**
	 * 把实例的 data、computed、props 与 methods 注册为全局符号。
	 */
	protected void registerGlobalSymbol(JSScope globalScope, VueInstance vue)
	{
	}

	/**
	 * 循环变量 var 的取值节点。
	 */
	protected JSNode getParamValue(VuePage page, JSObjectNode dataObjectNode, JSNode var)
	{
		return null;
	}

	/**
	 * 表达式 list 在 data 中对应的值节点。
	 */
	protected JSNode getValueNode(JSNode list, JSObjectNode dataObjectNode, Map<String, JSNode> vars, VuePage page)
	{
		return null;
	}

	/**
	 * 把循环块声明的变量加入 datas。
	 */
	protected void addForBlockVars(Map<String, JSNode> datas, List<JSVueForNode> forNodes)
	{
	}

	protected com.prirovio.language.js.LocationInfo getTemplateLocation(String expr, int offset, int startingOffset)
	{
		return VuePage.parseTemplateExpr(expr, offset, startingOffset);
	}

	/**
	 * 包含 offset 的 {{…}} 区域（含两端花括号），不在其中时为 null。
	 */
	public static ITypedRegion getPartitionWithTemplatePartitioner(IDocument document, int offset)
			throws BadLocationException
	{
		return null;
	}
}
