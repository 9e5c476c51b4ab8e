/*
 * Tests CSS-family editor features end to end through RPCHandler.execute, with a fresh temporary
 * project per test holding a stylesheet, an image and an HTML page. setUp points LanguageServer at
 * the stub install, sends a Language event so the languages start, and waits for the node helper
 * connection before any request. The helpers build request bodies from a file name, whose
 * extension picks the scope through SCOPES, a text, and a caret found by searching for a marker
 * string; they send the body and reduce the reply to a displayName set, a replaceContent string or
 * raw JSON. Files added with write are read by the server as other files of the project and feed
 * completions and definitions.
 */
package com.prirovio.language.css;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.prirovio.language.LanguageServer;
import com.prirovio.language.RPCHandler;
import com.prirovio.thrift.Request;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * CSS, Less, Scss and Stylus jobs through RPCHandler: completion, px conversion, outline, folding,
 * go to definition, proposal details, comments. Uses stubs/install as the install folder; its
 * ls/node-ls folder needs npm ci run first.
 */
public class CSSJobsTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File project;

	@Before
	public void setUp() throws Exception
	{
		LanguageServer.DEBUG = false;
		LanguageServer.installDir = new File("stubs/install").getAbsolutePath();
		// A Language event for an unknown scope is enough to register the languages and start the
		// node helper.
		call("workbench/onevent", "{\"type\":\"Language\",\"language\":\"source.none\"}");
		// the server starts the node helper with the languages (each test class runs in its own
		// JVM)
		for (int i = 0; i < 300 && LanguageServer.getNodeConnection() == null; i++)
		{
			// Polls up to 300 times, 100 ms apart, for the node connection; the loop simply ends
			// if it never appears.
			Thread.sleep(100);
		}
		project = tmp.newFolder("p");
		// The offsets of .nav (0) and #main (25, after the 25-character first line) in this file
		// are what gotoDefinition expects.
		write("css/base.css", ".nav { color: #ff0000; }\n#main { background: rgb(1, 2, 3); }\n");
		// An empty file is enough for url() completion to list the img folder and logo.png.
		write("img/logo.png", "");
		write("index.html", "<div class=\"nav\" id=\"main\"></div>\n");
	}

	@Test
	public void cssCompletion() throws Exception
	{
		assertTrue(names(complete("page.css", "a {\n  col\n}", "col", "")).contains("color"));
		assertTrue(names(complete("page.css", "a { display: f }", "display: f", "")).contains("flex"));
		Set<String> colors = names(complete("page.css", "a { color:  }", "color: ", ""));
		// Colors used in base.css are offered as property values.
		assertTrue(colors.toString(), colors.contains("#ff0000") && colors.contains("rgb(1, 2, 3)"));
		assertTrue(names(complete("page.css", ".n", ".n", "")).contains(".nav"));
		assertTrue(names(complete("page.css", "#m {}", "#m", "")).contains("#main"));
		Set<String> pseudo = names(complete("page.css", "a:h {}", "a:h", ""));
		assertTrue(pseudo.contains("hover") && !pseudo.contains("color"));
		// url( lists project folders, the img folder shown as url(img/).
		assertTrue(names(complete("page.css", "a { background: url( }", "url(", "")).contains("url(img/)"));

		// proposal details of a property
		JsonObject color = null;
		for (JsonElement c : complete("page.css", "a {\n  col\n}", "col", ""))
		{
			if ("color".equals(c.getAsJsonObject().get("displayName").getAsString()))
			{
				color = c.getAsJsonObject();
			}
		}
		// Choosing a property inserts its name followed by a colon and a space.
		assertEquals("color: ", color.get("replaceString").getAsString());
		// The id is concatenated from getAsDouble, so a whole number is sent with a ".0" suffix,
		// such as 3.0.
		String info = JsonParser.parseString(call("textDocument/getProposalInfo",
				"{\"id\":" + color.get("id").getAsDouble() + "}")).getAsJsonObject().get("content").getAsString();
		assertTrue(info, info.contains("color:CSS1") && info.contains("文本颜色"));
	}

	@Test
	public void uncomment() throws Exception
	{
		assertEquals("b { color: blue; }", comment("page.css", "a {}\n/*b { color: blue; }*/\n", "color", 0));
		assertEquals("\na {}\nb {}\n", comment("main.scss", "/*\na {}\nb {}\n*/\n", "a {}", 8));
	}

	@Test
	public void uncommentLinesSelectedFromLineStart() throws Exception
	{
		// commenting put "/*" after the indentation; the lines are selected again from column 0
		String commented = "@media print {\n  /*.menu {\r\n    display: none;\r\n  }*/\n}";
		assertEquals(".menu {\r\n    display: none;\r\n  }", comment("page.css", commented, "  /*", 38));
	}

	@Test
	public void commentToggleKeepsText() throws Exception
	{
		// lines joined with the document's delimiter; a blank first line keeps its whitespace
		assertEquals("/*a {}\nb {}*/", comment("page.css", "a {}\nb {}\n", "a {}", 8));
		assertEquals("/*  \na {}*/", comment("page.css", "  \na {}\n", "  ", 5));
		// caret at the start of an indented commented line, in an empty file, in an unclosed comment
		assertEquals("b {}", comment("page.css", "a {}\n  /*b {}*/\n", "  /*", 0));
		// An empty file gives an empty comment pair.
		assertEquals("/**/", comment("page.css", "", "", 0));
		assertEquals("b {", comment("page.css", "a {}\n/*b {", "b", 0));
	}

	@Test
	public void urlInFolder() throws Exception
	{
		// The relative path is resolved from the css folder, so ../img/ reaches the image.
		assertTrue(names(complete("css/page.css", "a { background: url(../img/lo }", "img/lo", "")).contains("logo.png"));
	}

	@Test
	public void stylusValueIsNoId() throws Exception
	{
		write("theme.styl", "accent-color = #ff9800\n");
		// A Stylus variable holding a color must not be offered as an id selector.
		Set<String> ids = names(complete("page.css", "# {}", "#", ""));
		assertTrue(ids.toString(), ids.contains("#main") && !ids.contains("#ff9800"));
	}

	@Test
	public void stylusColorWithoutColonIsNoId() throws Exception
	{
		write("card.styl", "#nav\n  border 1px solid #e91e63\n");
		Set<String> ids = names(complete("page.css", "# {}", "#", ""));
		assertTrue(ids.toString(), ids.contains("#nav") && !ids.contains("#e91e63"));
		// The same color is still offered among color values.
		assertTrue(names(complete("page.css", "a { color:  }", "color: ", "")).contains("#e91e63"));
	}

	@Test
	public void selectorsAfterPseudoClassInMedia() throws Exception
	{
		write("print.css", "@media print {\n  a:hover .menu, a:focus #abc { color: #e91e63; }\n}\n");
		write("nested.css", ".card {\n  @media print { color: #9c27b0; }\n}\n");
		assertTrue(names(complete("page.css", ".m {}", ".m", "")).contains(".menu"));
		Set<String> ids = names(complete("page.css", "# {}", "#", ""));
		// Colors inside @media blocks, including one nested in a rule, count as values and not
		// ids, while #abc after a pseudo-class is an id.
		assertTrue(ids.toString(), ids.contains("#abc") && !ids.contains("#e91e63") && !ids.contains("#9c27b0"));
		Set<String> colors = names(complete("page.css", "a { color:  }", "color: ", ""));
		assertTrue(colors.toString(), colors.contains("#e91e63") && colors.contains("#9c27b0") && !colors.contains("#abc"));
	}

	@Test
	public void pseudoClassesInScssAndLess() throws Exception
	{
		// After & in Scss and after a selector in Less, a colon offers pseudo-classes.
		assertTrue(names(complete("main.scss", ".a {\n  &:\n}", "&:", "")).contains("hover"));
		assertTrue(names(complete("main.less", ".toolbar:ho {}", ":ho", "")).contains("hover"));
	}

	@Test
	public void pxProposals() throws Exception
	{
		// Appended raw to the JSON body by complete, so the text begins with a comma.
		String px = ",\"px2remEnabel\":true,\"px2remDecimalLength\":2,\"px2upxEnabel\":true,\"px2upxDecimalLength\":1";
		Set<String> names = names(complete("page.css", "a { width: 24px }", "24px", px));
		// With px2remProportion 16 from complete, 24px gives 24 / 16 = 1.5rem; with
		// px2upxProportion 0.5 it gives 24 / 0.5 = 48upx.
		assertTrue(names.toString(), names.contains("24px") && names.contains("1.5rem") && names.contains("48upx"));
		// a malformed ratio turns off only that conversion
		names = names(complete("page.css", "a { width: 24px }", "24px", px + ",\"px2remProportion\":\"1 6\""));
		// The body now holds px2remProportion twice, and the test expects the later "1 6" to take
		// effect and disable the rem proposal.
		assertTrue(names.toString(), names.contains("48upx"));
		assertFalse(names.toString(), names.contains("1.5rem"));
	}

	@Test
	public void lessScssStylusCompletion() throws Exception
	{
		write("_vars.scss", "$brand: red;\n@mixin round { border-radius: 4px; }\n");
		write("v.less", "@base: 2px;\n.bordered() { border: 1px; }\n");
		// Variables come both from the partial _vars.scss, imported as 'vars' without underscore
		// or extension, and from the file itself.
		Set<String> scss = names(complete("main.scss", "@import 'vars';\n$local: 1px;\n.a {\n  color: $\n}", "color: $", ""));
		assertTrue(scss.toString(), scss.contains("$brand") && scss.contains("$local"));
		Set<String> mixins = names(complete("main.scss", "@import 'vars';\n.a {\n  @include r\n}", "@include r", ""));
		assertTrue(mixins.toString(), mixins.contains("round"));

		// A Less variable and a mixin come from the imported v.less.
		Set<String> less = names(complete("main.less", "@import 'v.less';\n.a {\n  width: @\n}", "width: @", ""));
		assertTrue(less.toString(), less.contains("@base"));
		less = names(complete("main.less", "@import 'v.less';\n.a {\n  .bo\n}", ".bo", ""));
		assertTrue(less.toString(), less.contains(".bordered"));

		String styl = "$main = red\n.a\n  color $m\n  col\n";
		// In Stylus, $m completes to the $main defined in the same file, and an indented col
		// completes to a property.
		assertTrue(names(complete("a.styl", styl, "color $m", "")).contains("$main"));
		assertTrue(names(complete("a.styl", styl, "  col", "")).contains("color"));
	}

	@Test
	public void stylusValueAfterSpace() throws Exception
	{
		// the values insert at the caret, after "display "
		Set<String> values = new HashSet<String>();
		for (JsonElement c : complete("a.styl", ".a\n  display \n", "display ", ""))
		{
			JsonObject o = c.getAsJsonObject();
			values.add(o.get("displayName").getAsString() + " " + o.get("replaceOffset") + " " + o.get("replaceLength"));
		}
		// The caret after ".a\n  display " is at 3 + 10 = 13, so values insert there and replace
		// nothing.
		assertTrue(values.toString(), values.contains("block 13 0"));
		assertTrue(names(complete("a.styl", ".a\n  color \n", "color ", "")).contains("red"));
	}

	@Test
	public void lessMixinCallAboveDeclaration() throws Exception
	{
		write("v.less", ".bordered() { border: 1px; }\n");
		// The mixin call comes before other declarations in the rule, and the definition in v.less
		// is still found.
		Set<String> less = names(complete("main.less", ".a {\n  .bo\n  color: red;\n}", ".bo", ""));
		assertTrue(less.toString(), less.contains(".bordered"));
	}

	@Test
	public void lessScssValueRightAfterColon() throws Exception
	{
		// asked again right after a property proposal inserted "text-align: ", in a block and at
		// the end of the text
		for (String file : new String[] { "main.less", "main.scss" })
		{
			// Values, not property names, must follow "text-align: ", both in the middle of a
			// block and at the end of the text.
			Set<String> values = names(complete(file, ".col {\n  margin: 4px;\n  text-align: \n}", "text-align: ", ""));
			assertTrue(values.toString(), values.contains("center") && !values.contains("background"));
			assertTrue(names(complete(file, ".col {\n  text-align: ", "text-align: ", "")).contains("center"));
		}
	}

	@Test
	public void urlReplacesClosingParenthesis() throws Exception
	{
		// "url()" is replaced whole, and the caret goes before the ')' of a folder
		for (JsonElement c : complete("page.css", "a { background: url() }", "url(", ""))
		{
			JsonObject o = c.getAsJsonObject();
			// "url()" is 5 characters and is replaced whole by each proposal.
			assertEquals(5, o.get("replaceLength").getAsInt());
			if ("url(img/)".equals(o.get("displayName").getAsString()))
			{
				// The caret lands 8 characters in, after "url(img/" and just before ")".
				assertEquals(o.get("replaceOffset").getAsInt() + 8, o.get("selectionOffset").getAsInt());
			}
		}
	}

	@Test
	public void outlineAndFolding() throws Exception
	{
		String scss = "$a: 1px;\n.nav {\n  .item { color: red; }\n}\n";
		// .nav starts at 9, after the 9-character "$a: 1px;\n".
		assertTrue(request("textDocument/outline", "main.scss", scss, 0).matches("\\[\\{\"name\":\"\\$a\".*"
				+ "\\{\"name\":\"\\.nav\",\"startoffset\":9,.*\"children\":\\[\\{\"name\":\"\\.item\".*"));
		assertTrue(request("textDocument/outline", "main.less", "@a: 1px;\n.nav { width: @a; }\n", 0)
				.contains("{\"name\":\".nav\",\"startoffset\":9,\"endoffset\":28,\"range_start\":9,\"range_end\":13"));
		assertTrue(request("textDocument/outline", "a.styl", ".nav\n  color red\n", 0).startsWith("[{\"name\":\".nav\","
				+ "\"startoffset\":0,\"endoffset\":-1,\"range_start\":0,\"range_end\":16,\"type\":\"CLASS\",\"children\":[{\"name\":\"color red\""));
		// Replacing "{ color" moves the inner body to its own line, so with zero-based lines .nav
		// folds over 1 to 4 and .item over 2 to 3.
		assertEquals("[{\"startline\":1,\"endline\":4,\"children\":[{\"startline\":2,\"endline\":3}]}]",
				request("textDocument/foldStruct", "main.scss", scss.replace("{ color", "{\n color"), 0));
	}

	@Test
	public void gotoDefinition() throws Exception
	{
		String html = new String(Files.readAllBytes(new File(project, "index.html").toPath()), StandardCharsets.UTF_8);
		// The offset one past the start of "nav" falls inside the class name.
		JsonObject def = JsonParser.parseString(request("textDocument/gotoDefinition", "index.html", html,
				html.indexOf("nav") + 1)).getAsJsonArray().get(0).getAsJsonObject();
		assertEquals(new File(project, "css/base.css").getAbsolutePath(), def.get("filePath").getAsString());
		assertEquals(0, def.get("targetStartOffset").getAsInt());
		def = JsonParser.parseString(request("textDocument/gotoDefinition", "index.html", html,
				html.indexOf("main") + 1)).getAsJsonArray().get(0).getAsJsonObject();
		// #main is found at 25 in base.css, after its first line.
		assertEquals(25, def.get("targetStartOffset").getAsInt());

		write("_vars.scss", "$brand: red;\n");
		String scss = "@import 'vars';\n.a { color: $brand; }\n";
		// The partial imported as 'vars' is found as _vars.scss.
		def = JsonParser.parseString(request("textDocument/gotoDefinition", "main.scss", scss,
				scss.indexOf("$brand") + 2)).getAsJsonArray().get(0).getAsJsonObject();
		assertEquals(new File(project, "_vars.scss").getAbsolutePath(), def.get("filePath").getAsString());
		assertEquals(0, def.get("targetStartOffset").getAsInt());
		String less = "@w: 1px;\n.a { width: @w; }\n";
		// lastIndexOf finds the use of @w, and the definition at offset 0 is expected.
		def = JsonParser.parseString(request("textDocument/gotoDefinition", "main.less", less, less.lastIndexOf("@w")))
				.getAsJsonArray().get(0).getAsJsonObject();
		assertEquals(0, def.get("targetStartOffset").getAsInt());
		String styl = "w = 1px\n.a\n  width w\n";
		// The caret is on the last w, the use in "width w"; the definition "w = 1px" starts at 0.
		def = JsonParser.parseString(request("textDocument/gotoDefinition", "a.styl", styl, styl.lastIndexOf("w")))
				.getAsJsonArray().get(0).getAsJsonObject();
		assertEquals(0, def.get("targetStartOffset").getAsInt());
	}

	/**
	 * Maps a file extension to the scope sent to the server; an unknown extension gives a null
	 * scope.
	 */
	private static final Map<String, String> SCOPES = new HashMap<String, String>();
	static
	{
		SCOPES.put("css", "source.css");
		SCOPES.put("scss", "source.css.scss");
		SCOPES.put("less", "source.css.less");
		SCOPES.put("styl", "source.stylus");
		SCOPES.put("html", "text.html.basic");
	}

	private void write(String path, String contents) throws Exception
	{
		File file = new File(project, path);
		// Creates folders such as css/ first; content is written as UTF-8.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), contents.getBytes(StandardCharsets.UTF_8));
	}

	private Map<String, Object> body(String file, String contents)
	{
		Map<String, Object> body = new HashMap<String, Object>();
		// The scope comes from the text after the last dot of the file name.
		body.put("scope", SCOPES.get(file.substring(file.lastIndexOf('.') + 1)));
		body.put("filePath", new File(project, file).getAbsolutePath());
		body.put("projectPath", project.getAbsolutePath());
		body.put("contents", contents);
		return body;
	}

	private String request(String method, String file, String contents, int offset) throws Exception
	{
		Map<String, Object> body = body(file, contents);
		body.put("offset", offset);
		return call(method, new Gson().toJson(body));
	}

	/**
	 * The replaceContent of didComment, selecting length characters from the first from.
	 */
	private String comment(String file, String contents, String from, int length) throws Exception
	{
		Map<String, Object> body = body(file, contents);
		// The selection starts at the first occurrence of from and spans length characters.
		body.put("selectionStart", contents.indexOf(from));
		body.put("selectionEnd", contents.indexOf(from) + length);
		return JsonParser.parseString(call("textDocument/didComment", new Gson().toJson(body))).getAsJsonObject()
				.get("replaceContent").getAsString();
	}

	/**
	 * Completes after before in contents, with an empty prefix; extra holds fields appended to the
	 * end of the request body.
	 */
	private JsonArray complete(String file, String contents, String before, String extra) throws Exception
	{
		Map<String, Object> body = body(file, contents);
		// The caret goes right after the first occurrence of before.
		body.put("offset", contents.indexOf(before) + before.length());
		body.put("prefix", "");
		body.put("px2remProportion", "16");
		body.put("px2upxProportion", "0.5");
		String json = new Gson().toJson(body);
		// Drops the closing brace of the JSON, appends extra, and closes the object again.
		json = call("textDocument/completion", json.substring(0, json.length() - 1) + extra + "}");
		return JsonParser.parseString(json).getAsJsonObject().getAsJsonArray("completions");
	}

	private static Set<String> names(JsonArray completions)
	{
		Set<String> result = new HashSet<String>();
		for (JsonElement c : completions)
		{
			result.add(c.getAsJsonObject().get("displayName").getAsString());
		}
		return result;
	}

	/**
	 * Returns only the body; the status is not checked.
	 */
	private static String call(String method, String body) throws Exception
	{
		Request request = new Request();
		request.uuid = "t1";
		request.serviceName = method;
		request.jsonBody = body;
		return new RPCHandler().execute(request).jsonBody;
	}
}
