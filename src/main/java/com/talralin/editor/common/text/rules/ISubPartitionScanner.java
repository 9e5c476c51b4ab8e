package com.talralin.editor.common.text.rules;

import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IToken;

/**
 * Partition scanning of an embedded language (e.g. script in HTML): the outer partition scanner
 * takes sub-partition tokens one by one inside the embedded region.
 */
public interface ISubPartitionScanner
{
	/**
	 * All partition types of the sub-partitions (the outer partitioner must register them).
	 */
	String[] getContentTypes();

	/**
	 * Next token from the scanner's current position: a rule's token when the rule matches (the
	 * scanner stops after the match); otherwise reads one character and returns the default token;
	 * Token.EOF at the end of the document.
	 */
	IToken nextToken(ICharacterScanner scanner);
}
