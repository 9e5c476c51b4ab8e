/*
 * CSSParser is checked on plain CSS and on LESS, SCSS and Stylus source, reading the root node's
 * children for type, text and offsets. A start offset passed in ParseState shifts every node
 * offset, which lets the tests check offsets as source index plus that base. The last checks cover
 * registration with ParserPoolFactory and the named-colour table.
 */
package com.talralin.editor.css.parsing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.talralin.editor.css.CSSColors;
import com.talralin.editor.css.parsing.ast.CSSCommentNode;
import com.talralin.editor.css.parsing.ast.CSSDeclarationNode;
import com.talralin.editor.css.parsing.ast.CSSFontFaceNode;
import com.talralin.editor.css.parsing.ast.CSSKeyFramesNode;
import com.talralin.editor.css.parsing.ast.CSSMediaNode;
import com.talralin.editor.css.parsing.ast.CSSPageNode;
import com.talralin.editor.css.parsing.ast.CSSRuleNode;
import com.talralin.editor.css.parsing.ast.CSSSelectorNode;
import com.talralin.parsing.ParseState;
import com.talralin.parsing.ParserPoolFactory;
import com.talralin.parsing.ast.IParseNode;
import com.talralin.parsing.ast.IParseRootNode;

import org.junit.Test;

public class CSSParserTest
{
	/**
	 * The offset is added to every node position, so a source index i appears as offset + i.
	 */
	private static IParseNode[] parse(String source, int offset)
	{
		return new CSSParser().parse(new ParseState(source, offset)).getRootNode().getChildren();
	}

	@Test
	public void plainCss()
	{
		String css = "/* a\n b */\nh1, .x > p:hover { color: red; margin: 0 }\n"
				+ "@media screen and (max-width: 10px) { a { b: c } }\n"
				+ "@font-face { font-family: f; src: url(a;b.ttf) }\n"
				+ "@keyframes spin { from { top: 0 } 50% { top: 1px } }\n@page :first { margin: 1in; }";
		// The block comment runs over indices 0 to 9, so with base 100 it spans 100 to 109, end
		// inclusive.
		IParseNode[] nodes = parse(css, 100);
		assertEquals(6, nodes.length);
		assertTrue(nodes[0] instanceof CSSCommentNode);
		assertEquals(100, nodes[0].getStartingOffset());
		assertEquals(109, nodes[0].getEndingOffset());

		CSSRuleNode rule = (CSSRuleNode) nodes[1];
		CSSSelectorNode[] selectors = rule.getSelectors();
		assertEquals(2, selectors.length);
		assertEquals(".x > p:hover", selectors[1].getText());
		// A selector ends just before the space ahead of "{", so its ending offset plus one is
		// that space's position.
		assertEquals(100 + css.indexOf(" {"), selectors[1].getEndingOffset() + 1);
		assertEquals(100 + css.indexOf("h1"), rule.getStartingOffset());
		assertEquals(100 + css.indexOf('}'), rule.getEndingOffset());
		CSSDeclarationNode[] declarations = rule.getDeclarations();
		assertEquals("color: red", declarations[0].getText());
		assertEquals("margin: 0", declarations[1].getText());

		CSSMediaNode media = (CSSMediaNode) nodes[2];
		assertEquals("@media screen and (max-width: 10px)", media.getText());
		assertTrue(media.getLastChild().getChildren()[0] instanceof CSSRuleNode);
		assertTrue(nodes[3] instanceof CSSFontFaceNode);
		// The semicolon inside url(...) does not split the declaration, so the font-face body's
		// second child is the whole src declaration.
		assertEquals("src: url(a;b.ttf)", nodes[3].getLastChild().getChild(1).getText());
		CSSKeyFramesNode keyframes = (CSSKeyFramesNode) nodes[4];
		assertEquals("50%", ((CSSRuleNode) keyframes.getLastChild().getChild(1)).getSelectors()[0].getText());
		assertTrue(nodes[5] instanceof CSSPageNode);
		// Ending offsets are inclusive, so the last node ends at base plus length minus one.
		assertEquals(100 + css.length() - 1, nodes[5].getEndingOffset());
	}

	@Test
	public void dialects() throws Exception
	{
		// LESS forms parse without errors: a variable becomes a top-level node, a mixin definition
		// with ";" between its parameters is a rule selector, a mixin call is a declaration, and
		// "&:hover" is a nested rule.
		String less = "@c: red;\n.m(@a; @b) { width: @a }\n.x { .m(1px; 2px); &:hover { color: @c } }\n"
				+ "@media @phone { .y { a: b } }";
		IParseNode[] nodes = parse(less, 0);
		assertEquals("@c: red", nodes[0].getText());
		assertEquals(".m(@a; @b)", ((CSSRuleNode) nodes[1]).getSelectors()[0].getText());
		CSSRuleNode x = (CSSRuleNode) nodes[2];
		assertEquals(".m(1px; 2px)", x.getDeclarations()[0].getText());
		assertEquals("&:hover", ((CSSRuleNode) x.getLastChild()).getSelectors()[0].getText());
		assertTrue(nodes[3] instanceof CSSMediaNode);

		// The "}" inside the "//" line comment must not close anything, or the count of four
		// top-level nodes would change.
		String scss = "$w: 1px !default;\n// line }\n@mixin m($a) { width: $a; }\n"
				+ ".a-#{$b} { @include m(2px); .c { d: e } }";
		nodes = parse(scss, 0);
		assertEquals(4, nodes.length);
		assertTrue(nodes[1] instanceof CSSCommentNode);
		assertEquals("@mixin m($a)", ((CSSRuleNode) nodes[2]).getSelectors()[0].getText());
		CSSRuleNode a = (CSSRuleNode) nodes[3];
		assertEquals(".a-#{$b}", a.getSelectors()[0].getText());
		assertEquals("@include m(2px)", a.getDeclarations()[0].getText());

		// Indentation-based Stylus with an unclosed "{" still parses to the end of the source, and
		// the last child is a rule.
		String stylus = "$w = 10px\nbody\n  color red\n  a\n    border-radius(5px)\n  .b {\n  width $w";
		IParseRootNode root = new CSSParser().parse(new ParseState(stylus)).getRootNode();
		assertEquals(stylus.length() - 1, root.getEndingOffset());
		assertTrue(root.getLastChild() instanceof CSSRuleNode);

		CSSParser.register();
		// Once registered, the pool parses by content type with a start offset, so "a" starts at
		// 3.
		assertEquals(3, ParserPoolFactory.parse(CSSParser.CONTENT_TYPE, "a{}", 3).getRootNode().getFirstChild()
				.getStartingOffset());
	}

	@Test
	public void namedColors()
	{
		assertEquals("240,248,255", CSSColors.getRGBByName("AliceBlue"));
		// "transparent" has no RGB triple and so gives null, unlike a named colour such as
		// AliceBlue.
		assertNull(CSSColors.getRGBByName("transparent"));
	}
}
