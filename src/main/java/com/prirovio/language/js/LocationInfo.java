package com.prirovio.language.js;

import com.talralin.editor.js.contentassist.LocationType;
import com.talralin.editor.js.parsing.ast.JSParseRootNode;
import com.talralin.parsing.ast.IParseNode;
import com.talralin.parsing.lexer.IRange;

/**
 * The caret's place in a JS document as the completion strategies see it: its location type, the
 * range a proposal replaces, the node under the caret and the tree it belongs to.
 */
public class LocationInfo
{
	public LocationType type = LocationType.UNKNOWN;
	/** Range replaced by a proposal; null when the caret replaces nothing. */
	public IRange range;
	public IParseNode activeNode;
	public JSParseRootNode ast;
	/** Statement around the caret, used to tokenise when set. */
	public IParseNode statement;
	/** "Vue" or "Context" when `this` is typed by the framework; otherwise null. */
	public String context;
	public char activeChar;
	public boolean autoActivated;
}
