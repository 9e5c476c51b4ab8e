package com.talralin.editor.js.parsing.ast;

import java.net.URI;

import com.talralin.editor.js.inferencing.JSScope;
import com.talralin.editor.js.inferencing.JSSymbolCollector;
import com.talralin.parsing.ast.IParseRootNode;

/**
 * Root of a JS syntax tree: the children are the top-level statements, with comments
 * (JSCommentNode) placed among them by position.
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
	 * The global scope (symbol table), built on the first call by walking this tree with
	 * JSSymbolCollector.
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
	 * Whether this is the script of a single-file component (.vue and the like).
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
	 * The file the tree belongs to (when another file was parsed, definition locations point to
	 * it).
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
	 * Set to true when indexing: positions count UTF-8 bytes.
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
	 * Set to true for a full build: yields the CPU while collecting symbols.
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
