/*
 * Plain holder grouping a source range, an HTML lexeme and a location type in public fields, with
 * no logic.
 */
package com.prirovio.language.html;

import com.talralin.editor.html.contentassist.LocationType;
import com.talralin.editor.html.parsing.lexer.HTMLTokenType;
import com.talralin.parsing.lexer.IRange;
import com.talralin.parsing.lexer.Lexeme;

public class LocationInfo {

	public IRange range;
	public Lexeme<HTMLTokenType> lexeme;
	public LocationType type;
}
