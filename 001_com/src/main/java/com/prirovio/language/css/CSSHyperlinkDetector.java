package com.prirovio.language.css;

import com.prirovio.language.Definition;
import com.prirovio.language.IHyperlinkDetector;
import com.prirovio.language.Project;
import com.prirovio.language.TextDocument;

/**
 * CSS 的跳转定义：类名、id 到其定义处。
 */
public class CSSHyperlinkDetector implements IHyperlinkDetector
{
	@Override
	public Definition[] gotoDefinitions(TextDocument doc, int offset, Project project)
	{
		return null;
	}

	/**
	 * 只查 id 的定义。
	 */
	public Definition[] gotoIdDefinitions(TextDocument doc, int offset, Project project)
	{
		return null;
	}
}
