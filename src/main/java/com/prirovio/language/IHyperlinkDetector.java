package com.prirovio.language;

/**
 * Go to definition
 */
public interface IHyperlinkDetector {

	/**
	 * Returns the definitions of the symbol at offset; may return null when there are none.
	 */
	Definition[] gotoDefinitions(TextDocument doc, int offset, Project project);
}
