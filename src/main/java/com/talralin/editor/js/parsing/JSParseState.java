package com.talralin.editor.js.parsing;

import com.talralin.parsing.ParseState;

/**
 * Input to a JS parse: source text, starting offset and parse options.
 */
public class JSParseState extends ParseState
{
	private final boolean fCollectComments;
	private final boolean fAttachDocumentation;
	private boolean fEnableJsx;
	private boolean fNeedSleep;

	/**
	 * Starts at offset 0, collecting comments and attaching doc comments (for indexing).
	 */
	public JSParseState(String source)
	{
		this(source, 0, true, true);
	}

	/**
	 * @param collectComments
	 *            whether to put comments into the tree as JSCommentNode (for folding)
	 * @param attachDocumentation
	 *            whether to parse doc comments (/** ... *&#47;) and attach them to the statements
	 *            after them
	 */
	public JSParseState(String source, int startingOffset, boolean collectComments, boolean attachDocumentation)
	{
		super(source, startingOffset);
		fCollectComments = collectComments;
		fAttachDocumentation = attachDocumentation;
	}

	public boolean isCollectComments()
	{
		return fCollectComments;
	}

	public boolean isAttachDocumentation()
	{
		return fAttachDocumentation;
	}

	public boolean isEnableJsx()
	{
		return fEnableJsx;
	}

	/**
	 * Whether to tolerate JSX (files other than .js).
	 */
	public void setEnableJsx(boolean enableJsx)
	{
		fEnableJsx = enableJsx;
	}

	public boolean isNeedSleep()
	{
		return fNeedSleep;
	}

	/**
	 * Set to true for a full build: the parse yields the CPU now and then.
	 */
	public void setNeedSleep(boolean needSleep)
	{
		fNeedSleep = needSleep;
	}
}
