package com.prirovio.language.html;

import com.prirovio.language.Definition;
import com.prirovio.language.Project;
import com.prirovio.language.TextDocument;

/**
 * Go to definition for plain HTML pages (html, wxml, php, asp): templates follow the Vue rules when
 * the project uses the Vue library, plain HTML otherwise.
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
