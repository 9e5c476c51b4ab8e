// Stands in for the request of the Emmet library, which no registry serves: what the editor sends to textDocument/emmet.
package io.emmet.eclipse;

/**
 * 要展开的缩写 abbreviation；为空时取 text 中 caret 之前、同一行上的缩写。syntax 为 emmet 的语法名（html、css、scss……），默认 html。
 */
public class EmmetRequest {
	public String abbreviation;
	public String text;
	public int caret;
	public String syntax;
}
