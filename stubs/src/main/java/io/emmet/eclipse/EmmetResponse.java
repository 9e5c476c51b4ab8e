// Stands in for the reply of the Emmet library, which no registry serves: what textDocument/emmet
// answers.
package io.emmet.eclipse;

/**
 * expanded replaces the text [start, end): the abbreviation itself when the request gave
 * abbreviation, or the abbreviation within it when it gave text.
 */
public class EmmetResponse {
	public String expanded;
	public int start;
	public int end;
}
