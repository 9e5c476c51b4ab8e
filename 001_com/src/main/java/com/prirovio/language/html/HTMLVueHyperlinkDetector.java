package com.prirovio.language.html;

import com.prirovio.language.Definition;
import com.prirovio.language.Project;
import com.prirovio.language.TextDocument;

/**
 * 普通 HTML 页面（html、wxml、php、asp）的跳转定义：项目用了 Vue 库时按 Vue 规则处理模板，否则按普通 HTML。
 */
public class HTMLVueHyperlinkDetector extends VueHyperlinkDetector
{
	@Override
	public Definition[] gotoDefinitions(TextDocument doc, int offset, Project project)
	{
		if (project.hasLibrary("vue.2.x")) //$NON-NLS-1$
		{
			return super.gotoDefinitions(doc, offset, project);
		}
		return new HTMLHyperlinkDetector().gotoDefinitions(doc, offset, project);
	}
}
