/*
 * Turns on Vue.js handling in the inherited HTML processing and builds the HTML index helper for
 * the project and current document.
 */
package com.prirovio.language.html;

import com.talralin.editor.html.contentassist.HTMLIndexQueryHelper;

import java.net.URI;

public class VueContentProcessor extends HTMLContentProcessor
{
	@Override
	protected boolean isVueDirectives(String elementName, String attributeName)
	{
		return super.isVueDirectives(elementName, attributeName);
	}

	@Override
	protected boolean isEnableVuejs()
	{
		return true;
	}

	@Override
	public HTMLIndexQueryHelper createQueryHelper()
	{
		// The relative document path is computed and printed to standard output on every call, and
		// it does not change the helper returned.
		URI relativePath = getProject().getRelativeDocumentPath(getDocument().getURI());
		System.out.println(relativePath.toString());
		return HTMLIndexQueryHelper.createIndexHelper(getProject(), getDocument());
	}
}
