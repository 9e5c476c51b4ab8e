package com.prirovio.language;

import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;

/**
 * Base class of document partition providers
 */
public abstract class CommonDocumentProvider implements IDocumentProvider {

	/**
	 * A token whose data is the partition type; when a partition rule matches, the document gets a
	 * partition of that type.
	 */
	public static IToken getToken(String type) {
		return new Token(type);
	}
}
