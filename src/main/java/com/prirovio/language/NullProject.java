/*
 * A Project with an empty path that reports itself as null, has no URI or index, answers attribute
 * lookups with the caller's default and hands URIs back unchanged instead of relativizing them.
 */
package com.prirovio.language;

import com.talralin.editor.js.contentassist.JSIndexQueryHelper;
import com.talralin.index.core.Index;

import java.net.URI;

public class NullProject extends Project {

	public NullProject() {
		super("");
	}

	@Override
	public boolean hasNature(String string) {
		return super.hasNature(string);
	}

	@Override
	public URI getURI() {
		return null;
	}

	@Override
	public Index getIndex() {
		return null;
	}

	@Override
	public boolean isNull() {
		return true;
	}

	@Override
	public boolean getAttribute(String key, boolean defaultValue) {
		return defaultValue;
	}

	@Override
	public URI relativize(URI fileuri) {
		return fileuri;
	}

	@Override
	public URI getRelativeDocumentPath(URI uri) {
		return uri;
	}

	@Override
	public JSIndexQueryHelper getJSIndexQueryHelper(TextDocument doc) {
		// Index queries still get a helper built around this project and the document.
		return JSIndexQueryHelper.createIndexHelper(this, doc);
	}
}
