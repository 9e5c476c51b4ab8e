package com.talralin.editor.js.inferencing;

import com.talralin.editor.js.parsing.ast.JSParseRootNode;
import com.talralin.editor.js.parsing.ast.JSTreeWalker;

/**
 * 遍历语法树建立作用域与符号表。符号的收集由后续的推断实现提供：目前只建立全局作用域。
 */
public class JSSymbolCollector extends JSTreeWalker
{
	private JSScope scope = new JSScope();

	@Override
	public void visit(JSParseRootNode node)
	{
		scope.setRange(node);
	}

	public JSScope getScope()
	{
		return scope;
	}
}
