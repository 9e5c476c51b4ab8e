package com.prirovio.language.css;

import com.prirovio.language.Definition;
import com.prirovio.language.IHyperlinkDetector;
import com.prirovio.language.Project;
import com.prirovio.language.TextDocument;

/**
 * Stylus 的跳转定义：变量、mixin 与 @import。
 */
public class StylusHyperlinkDetector implements IHyperlinkDetector
{
	@Override
	public Definition[] gotoDefinitions(TextDocument doc, int offset, Project project)
	{
		return null;
	}
}
