package com.talralin.editor.js.parsing.ast;

import java.net.URI;

import com.talralin.editor.js.inferencing.JSScope;
import com.talralin.editor.js.inferencing.JSSymbolCollector;
import com.talralin.parsing.ast.IParseRootNode;

/**
 * JS 语法树的根节点：子节点为顶层语句，注释（JSCommentNode）按位置排在其间。
 */
public class JSParseRootNode extends JSNode implements IParseRootNode
{
	private JSScope fGlobals;
	private boolean fSFC;
	private URI fURI;
	private boolean fUtf8;
	private boolean fDelay;

	public JSParseRootNode()
	{
		super();
	}

	public JSParseRootNode(JSNode... children)
	{
		super((short) 0, children);
	}

	/**
	 * 全局作用域（符号表），第一次调用时由 JSSymbolCollector 遍历本树建立。
	 */
	public JSScope getGlobals()
	{
		if (fGlobals == null)
		{
			JSSymbolCollector collector = new JSSymbolCollector();
			accept(collector);
			fGlobals = collector.getScope();
		}
		return fGlobals;
	}

	/**
	 * 是否为单文件组件（.vue 等）中的脚本。
	 */
	public boolean isSFC()
	{
		return fSFC;
	}

	public void setSFC(boolean sfc)
	{
		fSFC = sfc;
	}

	/**
	 * 树所属的文件（解析的是另一个文件时，定义位置指向它）。
	 */
	public URI getURI()
	{
		return fURI;
	}

	public void setURI(URI uri)
	{
		fURI = uri;
	}

	/**
	 * 索引时置为 true：位置按 UTF-8 字节计。
	 */
	public boolean isUtf8()
	{
		return fUtf8;
	}

	public void setUtf8(boolean utf8)
	{
		fUtf8 = utf8;
	}

	/**
	 * 全量构建时置为 true：收集符号时让出 CPU。
	 */
	public boolean isDelay()
	{
		return fDelay;
	}

	public void setDelay(boolean delay)
	{
		fDelay = delay;
	}

	@Override
	public String toString()
	{
		return join(" ", 0); //$NON-NLS-1$
	}

	@Override
	public void accept(JSTreeWalker walker)
	{
		walker.visit(this);
	}
}
