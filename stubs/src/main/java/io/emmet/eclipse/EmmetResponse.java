// Stands in for the reply of the Emmet library, which no registry serves: what textDocument/emmet answers.
package io.emmet.eclipse;

/**
 * expanded 替换 [start, end) 这段文字：请求给出 abbreviation 时是缩写本身，给出 text 时是其中的缩写。
 */
public class EmmetResponse {
	public String expanded;
	public int start;
	public int end;
}
