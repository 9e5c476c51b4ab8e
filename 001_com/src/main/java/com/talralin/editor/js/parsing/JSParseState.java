package com.talralin.editor.js.parsing;

import com.talralin.parsing.ParseState;

/**
 * JS 解析的输入：源文本、起始偏移和解析选项。
 */
public class JSParseState extends ParseState
{
	private final boolean fCollectComments;
	private final boolean fAttachDocumentation;
	private boolean fEnableJsx;
	private boolean fNeedSleep;

	/**
	 * 从偏移 0 开始，收集注释并挂接文档注释（索引用）。
	 */
	public JSParseState(String source)
	{
		this(source, 0, true, true);
	}

	/**
	 * @param collectComments
	 *            是否把注释作为 JSCommentNode 放进语法树（折叠用）
	 * @param attachDocumentation
	 *            是否把文档注释（/** ... *&#47;）解析后挂到其后的语句上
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
	 * 是否容忍 JSX（.js 以外的文件）。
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
	 * 全量构建时置为 true：解析中不时让出 CPU。
	 */
	public void setNeedSleep(boolean needSleep)
	{
		fNeedSleep = needSleep;
	}
}
