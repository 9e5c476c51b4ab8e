// Stands in for the request of the Emmet library, which no registry serves: what the editor sends
// to textDocument/emmet.
package io.emmet.eclipse;

/**
 * abbreviation is the abbreviation to expand; when empty, the abbreviation before caret on the same
 * line of text is used. syntax is the emmet syntax name (html, css, scss...), html by default.
 */
public class EmmetRequest {
	public String abbreviation;
	public String text;
	public int caret;
	public String syntax;
}
