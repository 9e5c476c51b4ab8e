/*
 * Calls the HTML and CSS language classes directly, without RPCHandler, on short texts. Each
 * outline test wraps its text in a TextDocument whose scope picks the parser, and the CSS language
 * also reads Stylus when the scope is source.stylus.
 */
package com.prirovio.language;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.prirovio.language.LanguageServer.OutlineItem;
import com.prirovio.language.css.CSSLanguage;
import com.prirovio.language.html.HTMLLanguage;

import java.util.List;

import org.junit.Test;

/**
 * Syntax trees for the outline and folding of HTML, CSS and Stylus.
 */
public class StyleMarkupOutlineTest
{
	private static TextDocument doc(String text, String scope)
	{
		TextDocument doc = new TextDocument(text);
		doc.setScope(scope);
		return doc;
	}

	@Test
	public void htmlOutline()
	{
		String html = "<div id=\"main\"><p>x</p><!-- c --></div>";
		HTMLLanguage lang = new HTMLLanguage();
		assertNotNull(lang.createAST(html));
		List<OutlineItem> items = lang.getOutlineItems(doc(html, "text.html.basic"), null);
		// The HTML comment adds no outline item, so the div is the only top-level item.
		assertEquals(1, items.size());
		OutlineItem div = items.get(0);
		assertEquals("div#main", div.name);
		// startoffset 1 is the name just after "<", and range_end is the offset of the last
		// character, so adding one gives the text length.
		assertEquals(1, div.startoffset);
		assertEquals(html.length(), div.range_end + 1);
		assertEquals(1, div.children.size());
		assertEquals("p", div.children.get(0).name);
	}

	@Test
	public void cssOutline()
	{
		String css = "a, b { color: red; }\n@media screen { p { top: 0; } }";
		CSSLanguage lang = new CSSLanguage();
		assertNotNull(lang.createAST(css));
		List<OutlineItem> items = lang.getOutlineItems(doc(css, "source.css"), null);
		// The rule "a, b" is a single selector item holding one declaration, and the @media block
		// is the second item with the nested rule p as its child.
		assertEquals(2, items.size());
		assertEquals(Completion.Type.SELECTOR, items.get(0).type);
		assertEquals(1, items.get(0).children.size());
		assertEquals(Completion.Type.DEFALUT, items.get(1).type);
		assertEquals(1, items.get(1).children.size());
	}

	@Test
	public void stylusOutline()
	{
		String styl = "a\n  color red\nb\n  top 0\n";
		List<OutlineItem> items = new CSSLanguage().getOutlineItems(doc(styl, "source.stylus"), null);
		assertEquals(2, items.size());
		assertEquals("a", items.get(0).name);
		assertEquals(Completion.Type.CLASS, items.get(0).type);
		// In Stylus, each indented property line under a selector becomes that selector's child,
		// named by its full text.
		assertEquals("color red", items.get(0).children.get(0).name);
		assertEquals("b", items.get(1).name);
	}
}
