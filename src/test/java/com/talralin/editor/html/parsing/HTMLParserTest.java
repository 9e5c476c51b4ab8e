/*
 * HTMLParser is checked on a plain page, a Vue-style single file component and a page with import
 * and template sections, plus the HTMLLexemeProvider used for lookups around an attribute. Parsing
 * starts at base offset 100, and text() maps node ranges back to source slices to check positions.
 * With nested-language parsing off, script and style bodies stay raw text; with it on and
 * CSSParser registered, a style body becomes a CSS root node whose parent is the style element.
 */
package com.talralin.editor.html.parsing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.talralin.editor.css.parsing.CSSParser;
import com.talralin.editor.css.parsing.ast.CSSParseRootNode;
import com.talralin.editor.html.HTMLTagScanner;
import com.talralin.editor.html.parsing.ast.HTMLCommentNode;
import com.talralin.editor.html.parsing.ast.HTMLElementNode;
import com.talralin.editor.html.parsing.ast.HTMLSpecialNode;
import com.talralin.editor.html.parsing.ast.HTMLTextNode;
import com.talralin.editor.html.parsing.lexer.HTMLLexemeProvider;
import com.talralin.editor.html.parsing.lexer.HTMLTokenType;
import com.talralin.parsing.ParserPoolFactory;
import com.talralin.parsing.ast.IParseNode;
import com.talralin.parsing.ast.IParseNodeAttribute;
import com.talralin.parsing.lexer.IRange;
import com.talralin.parsing.lexer.Lexeme;

import org.eclipse.jface.text.Document;
import org.junit.Test;

public class HTMLParserTest
{
	private static final int BASE = 100;

	private static HTMLParseRootNode parse(String source, boolean nested) throws Exception
	{
		HTMLParseState state = new HTMLParseState(source, BASE);
		state.setParseNestedLanguage(nested);
		return (HTMLParseRootNode) new HTMLParser().parse(state).getRootNode();
	}

	/**
	 * Ranges are absolute and inclusive, so the base is subtracted and one is added to the end for
	 * substring.
	 */
	private static String text(String source, IRange range)
	{
		return source.substring(range.getStartingOffset() - BASE, range.getEndingOffset() - BASE + 1);
	}

	@Test
	public void plainPage() throws Exception
	{
		String src = "<!DOCTYPE html>\n<html><head><script src=\"a.js\"></script><style>p{color:red}</style></head>"
				+ "<body><div id='main' class=box disabled><p>one<p>two</div><br><!-- c --></BODY></html>";
		HTMLParseRootNode root = parse(src, false);
		// The DOCTYPE does not add a child, so html is the only child of the root.
		assertEquals(1, root.getChildCount());
		HTMLElementNode html = (HTMLElementNode) root.getChild(0);
		assertEquals(src.length() - 1 + BASE, html.getEndingOffset());
		HTMLElementNode head = (HTMLElementNode) html.getChild(0);
		HTMLSpecialNode script = (HTMLSpecialNode) head.getChild(0);
		assertNull(script.getFirstChild());
		assertEquals("a.js", script.getAttributeValue("src"));
		HTMLSpecialNode style = (HTMLSpecialNode) head.getChild(1);
		IParseNode raw = style.getFirstChild();
		assertTrue(raw instanceof HTMLTextNode);
		// With nested parsing off, the style body stays one raw text node whose range covers
		// exactly its text.
		assertEquals("p{color:red}", raw.getText());
		assertEquals("p{color:red}", text(src, raw));
		assertEquals("<style>p{color:red}</style>", text(src, style));

		HTMLElementNode body = (HTMLElementNode) html.getChild(1);
		HTMLElementNode div = (HTMLElementNode) body.getChild(0);
		assertEquals("div", text(src, div.getNameNode().getNameRange()));
		assertTrue(text(src, div).startsWith("<div") && text(src, div).endsWith("two</div>"));
		assertEquals("main", div.getID());
		assertEquals("'main'", text(src, div.getAttribute("id").getValueRange()));
		assertEquals("box", div.getAttributeValue("class"));
		// A valueless attribute reads as an empty string, while a missing one reads as null.
		assertEquals("", div.getAttributeValue("disabled"));
		assertNull(div.getAttributeValue("title"));
		// <p> is implicitly closed by the next <p>
		assertEquals(2, div.getChildCount());
		assertEquals("<p>one", text(src, div.getChild(0)));
		// The closing tag written in upper case still closes body, which ends with three children:
		// div, br and the comment.
		assertEquals("br", body.getChild(1).getElementName());
		assertTrue(body.getChild(2) instanceof HTMLCommentNode);
		assertEquals(3, body.getChildCount());
	}

	@Test
	public void vueSingleFileComponent() throws Exception
	{
		CSSParser.register();
		String src = "<template>\n  <div id=\"app\"><li v-for=\"item in items\" :key=\"item.id\" @click=\"go(item)\">{{item}}</li>"
				+ "<my-comp/></div>\n</template>\n<script>\nexport default { data() { return {a: 1} } }\n</script>\n"
				+ "<script type=\"text/x-template\" id=\"t\"><div></div></script>\n"
				+ "<style lang=\"scss\" scoped>\n.a { .b { color: red; } }\n</style>\n";
		HTMLParseRootNode root = parse(src, true);
		// Four top-level nodes: template, script, the text/x-template script and style.
		assertEquals(4, root.getChildCount());
		HTMLElementNode div = (HTMLElementNode) root.getChild(0).getChild(0);
		HTMLElementNode li = (HTMLElementNode) div.getChild(0);
		IParseNodeAttribute vfor = li.getAttribute("v-for");
		assertEquals("item in items", vfor.getValue());
		// The value range starts at the opening quote, so one past it is the first character of
		// the value.
		assertEquals('i', src.charAt(vfor.getValueRange().getStartingOffset() + 1 - BASE));
		assertEquals("go(item)", li.getAttributeValue("@click"));
		// v-for, :key and @click are kept with their prefixes as three separate attributes.
		assertEquals(3, li.getAttributes().length);
		assertEquals("my-comp", div.getChild(1).getElementName());
		assertEquals(0, div.getChild(1).getChildCount());
		// as VuePage does: the deepest node containing the offset, then up through getParent to the
		// element
		IParseNode at = root.getNodeAtOffset(src.indexOf("{{item}}") + BASE + 2);
		assertTrue(at instanceof HTMLTextNode);
		assertEquals(li, at.getParent());

		HTMLSpecialNode script = (HTMLSpecialNode) root.getChild(1);
		assertEquals(script, script.getFirstChild().getParent());
		HTMLSpecialNode template = (HTMLSpecialNode) root.getChild(2);
		// A script of type text/x-template keeps its markup as plain text and is not parsed into
		// elements.
		assertEquals("<div></div>", template.getFirstChild().getText());
		HTMLSpecialNode style = (HTMLSpecialNode) root.getChild(3);
		assertEquals("scss", style.getAttributeValue("lang"));
		assertTrue(style.getFirstChild() instanceof CSSParseRootNode);
		// The nested CSS root starts at the newline right after the opening style tag, not at
		// ".a".
		assertEquals(src.indexOf("\n.a") + BASE, style.getFirstChild().getStartingOffset());
		assertEquals(style, style.getFirstChild().getParent());
	}

	@Test
	public void uxPageAndRegistration() throws Exception
	{
		HTMLParser.register();
		String src = "<import name=\"comp-a\" src=\"./a\"></import>\n<template>\n  <div class=\"page\">"
				+ "<text onclick=\"tap\">hi</text><input type=\"text\" /></div>\n</template>\n<style>\n.page{flex-direction:column}\n</style>";
		// Parsing through the pool by content type, after register(), uses no base offset.
		HTMLParseRootNode root = (HTMLParseRootNode) ParserPoolFactory.parse(HTMLParser.CONTENT_TYPE, src).getRootNode();
		assertEquals(3, root.getChildCount());
		HTMLElementNode imp = (HTMLElementNode) root.getChild(0);
		assertEquals("import", imp.getName());
		assertEquals("comp-a", imp.getAttributeValue("name"));
		HTMLElementNode div = (HTMLElementNode) root.getChild(1).getChild(0);
		assertEquals(2, div.getChildCount());
		assertEquals("tap", ((HTMLElementNode) div.getChild(0)).getAttributeValue("onclick"));
		// parsing <style …></style> alone: the element is child 0
		root = parse("<style lang=\"less\"></style>", false);
		assertEquals("less", ((HTMLElementNode) root.getChild(0)).getAttributeValue("lang"));
	}

	@Test
	public void lexemeProvider()
	{
		Document doc = new Document("<p>x</p><div class=\"a b\" :style = 'x' hidden>text");
		String s = doc.get();
		// The provider lexes the tag that holds the given offset; here it is inside the class
		// value of the div tag.
		HTMLLexemeProvider provider = new HTMLLexemeProvider(doc, s.indexOf("a b") + 1, new HTMLTagScanner(false));
		Lexeme<HTMLTokenType> eq = provider.getPreviousLexeme(s.indexOf("a b") + 1);
		assertEquals(HTMLTokenType.EQUAL, eq.getType());
		assertEquals("class", provider.getPreviousLexeme(eq.getStartingOffset()).getText());
		assertEquals("\"a b\"", provider.getLexemeFromOffset(s.indexOf("a b")).getText());
		int x = s.indexOf("'x'") + 1;
		assertEquals(HTMLTokenType.EQUAL, provider.getPreviousLexeme(x).getType());
		// Spaces around "=" are allowed; two lexemes back from the value's index is the attribute
		// name.
		assertEquals(":style", provider.getLexeme(provider.getLexemeFloorIndex(x) - 2).getText());
		// An offset in the text after the tag lies in no tag, so nothing is lexed.
		assertEquals(0, new HTMLLexemeProvider(doc, s.indexOf("text"), new HTMLTagScanner(false)).size());
	}
}
