/*
 * Drives the language server's HTML, Vue and quick app features end to end through RPCHandler.
 * setUp points LanguageServer at the stub install and a temporary data folder, then writes a small
 * project of pages, styles, scripts and components that the tests depend on. Each test builds JSON
 * bodies with body, complete, goTo or comment, sends them through call, which wraps them in a
 * Request for a new RPCHandler and returns the reply's JSON, and decodes the reply with Gson. The
 * helpers turn a | marker in the text into an offset in the text with every marker removed.
 */
package com.prirovio.language.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.prirovio.language.LanguageServer;
import com.prirovio.language.RPCHandler;
import com.prirovio.thrift.Request;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Completion, go to definition, outline and folding, page references, commenting and proposal info
 * for HTML, Vue and quick app pages, run through RPCHandler on a project the test creates. A | in
 * the text marks the caret.
 */
public class HTMLJobsTest
{
	/**
	 * One temporary folder serves the whole class, so the project and data folders are created
	 * once and shared by all tests.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Root of the project written in setUp; body and the reference test build absolute paths from
	 * it.
	 */
	private static File project;

	static final String VUE = "<template>\n<div :class=\"{ | }\" @click=\"|\">\n<li v-for=\"item in items\">{{ it| }}</li>\n{{ | }}\n"
			+ "<el-button type=\"|\"></el-button><|\n</div>\n</template>\n<script>\nexport default {\n  props: { title: String },\n"
			+ "  data() { return { items: [1, 2], msg: 'hi' } },\n  computed: { total() { return 1; } },\n  methods: { save() {} }\n}\n"
			+ "</script>\n<style lang=\"scss\">\n$main: red;\n.box { color: $main; }\n</style>\n";

	/**
	 * Carets in order: 0 in the onclick value, 1 after "$it" inside the for loop, 2 after a lone
	 * "<"; the import names the component comp-b.
	 */
	static final String UX = "<import name=\"comp-b\" src=\"./b\"></import>\n<template>\n<div onclick=\"|\">\n"
			+ "<text for=\"{{list}}\">{{ $it| }}</text>\n<|\n</div>\n</template>\n"
			+ "<script>\nexport default {\n  data: { list: [1], title: 'x' },\n  go() {}\n}\n</script>\n";

	/** A page that loads vue.js, with its script inside the page */
	static final String APP = "<div id=\"app\" onclick=\"track()\">{{ | }}</div><script>\nfunction track(name) {}\ntrack(1);\n"
			+ "new Vue({ el: '#app', data: { message: 'hi' } });\n</script>";

	/** A page using a component imported from a single-file component */
	static final String APP_VUE = "<template><ItemCard |></ItemCard></template>\n<script>\nimport ItemCard from './components/ItemCard.vue'\n"
			+ "export default { components: { ItemCard } }\n</script>";

	@BeforeClass
	public static void setUp() throws Exception
	{
		LanguageServer.DEBUG = false;
		File install = new File("stubs/install");
		// Falls back to ../stubs/install when the tests run from a folder one level below the one
		// holding stubs.
		LanguageServer.installDir = (install.exists() ? install : new File("../stubs/install")).getCanonicalPath();
		LanguageServer.appDataDir = tmp.newFolder("data").getAbsolutePath();
		project = tmp.newFolder("p");
		write("css/style.css", ".box { color: red; }\n#main { top: 0; }\n");
		// The empty files only need to exist, so that path completion can list img/logo.png and
		// index.html can reference js/vue.js.
		write("img/logo.png", "");
		write("js/vue.js", "");
		write("index.html", "<html><head><link rel=\"stylesheet\" href=\"css/style.css\"><script src=\"js/vue.js\"></script></head>"
				+ "<body><div id=\"main\" class=\"box\"></div></body></html>");
		// vueCompletion expects el-button type values, and this dependency is the project's only
		// mention of element-ui.
		write("package.json", "{\"dependencies\": {\"element-ui\": \"2.0.0\"}}");
		// Registers one global component with props and one without, both expected among the tag
		// proposals in vueCompletion.
		write("main.js", "Vue.component('my-comp', { props: ['title'] });\nVue.component('app-footer', { template: '<p></p>' });\n");
		// Pages are written with their markers removed, and tests that parse them send the marked
		// text where completion is asked.
		write("app.html", APP.replace("|", ""));
		write("components/ItemCard.vue", "<template><p></p></template>\n<script>\nexport default { props: { label: String, size: Number } }\n</script>");
		write("App.vue", APP_VUE.replace("|", ""));
		// a.ux imports b, and b.ux imports c.ux, giving the chain the reference test follows from
		// c.ux.
		write("pages/a.ux", UX);
		write("pages/b.ux", "<import name=\"c\" src=\"./c.ux\"></import>\n<template><c></c></template>");
		write("pages/c.ux", "<template><text>c</text></template>");
		// linkSkipsBuildOutput expects this folder to be left out of link proposals.
		write("unpackage/dist/build.js", "");
		// The class after the web-address import is what classAfterWebImport looks for.
		write("web.html", "<import src=\"http://example.com/part\"></import><div class=\"after-import\"></div>");
		call("workbench/onevent", "{\"type\":\"Language\",\"language\":\"source.none\"}");
		VueTagProvider.init();
	}

	private static void write(String path, String text) throws Exception
	{
		FileUtils.writeStringToFile(new File(project, path), text, StandardCharsets.UTF_8);
	}

	private static String call(String method, String body) throws Exception
	{
		Request request = new Request();
		request.uuid = "h";
		request.serviceName = method;
		request.jsonBody = body;
		// Only the reply's JSON body is returned; callers decode it themselves.
		return new RPCHandler().execute(request).jsonBody;
	}

	/**
	 * Offset is counted in the text as given, so callers must pass text with markers already
	 * removed.
	 */
	private static Map<String, Object> body(String file, String scope, String text, int offset)
	{
		Map<String, Object> body = new HashMap<String, Object>();
		body.put("contents", text);
		body.put("scope", scope);
		body.put("filePath", new File(project, file).getAbsolutePath());
		body.put("projectPath", project.getAbsolutePath());
		body.put("offset", offset);
		body.put("prefix", "");
		body.put("px2remProportion", "16");
		body.put("px2upxProportion", "1");
		return body;
	}

	/**
	 * Completion at the nth | (from 0), returning [display names...]; also records each item's id
	 * for the proposal info.
	 */
	private static List<String> complete(String file, String scope, String text, int n, String nature, Map<String, Object> ids)
			throws Exception
	{
		// Each pass finds the next marker after the previous one, so after n + 1 passes at is the
		// index of marker n.
		int at = -1;
		for (int i = 0; i <= n; i++)
		{
			at = text.indexOf('|', at + 1);
		}
		// Markers before the chosen one are dropped from the count: for "a|b|c" with n = 1, at is
		// 3 and "a|b" becomes "ab", giving offset 2.
		int offset = text.substring(0, at).replace("|", "").length();
		Map<String, Object> body = body(file, scope, text.replace("|", ""), offset);
		body.put("nature", nature);
		// Gson decodes the reply into plain maps and lists, so each completion is read as a map by
		// key.
		Map<?, ?> result = new Gson().fromJson(call("textDocument/completion", new Gson().toJson(body)), Map.class);
		List<String> names = new ArrayList<String>();
		for (Object c : (List<?>) result.get("completions"))
		{
			names.add((String) ((Map<?, ?>) c).get("displayName"));
			if (ids != null)
			{
				// Ids are keyed by display name, so a later item with the same name replaces an
				// earlier one's id.
				ids.put(names.get(names.size() - 1), ((Map<?, ?>) c).get("id"));
			}
		}
		return names;
	}

	private static List<String> html(String text) throws Exception
	{
		// Always asks at the first marker of an HTML page, with no nature and no ids recorded.
		return complete("a.html", "text.html.basic", text, 0, null, null);
	}

	private static void assertHas(List<String> names, String... expected)
	{
		// The names list is the failure message, showing every proposal when one is missing.
		assertTrue(names.toString(), names.containsAll(Arrays.asList(expected)));
	}

	@Test
	public void htmlCompletion() throws Exception
	{
		assertHas(html("<di|"), "div");
		// the page references vue.js, so attributes include Vue directives
		List<String> attributes = html("<a |");
		assertHas(attributes, "href", "target", "class", "onclick", "v-if");
		// the Vue index's value types (_DC_…) are not attributes
		assertFalse(attributes.toString(), attributes.toString().contains("_DC_"));
		assertHas(html("<input type=\"|\">"), "checkbox", "radio");
		// Exactly one proposal is expected for a partly typed entity.
		assertEquals(Arrays.asList("&amp;"), html("<p>&am|"));
		assertHas(html("<p class=\"|\">"), "box");
		assertHas(html("<p id=\"|\">"), "main");
		assertHas(html("<img src=\"|\">"), "img/logo.png");
		assertHas(html("<font color=\"|\">"), "red", "navy");
		assertHas(html("<font face=\"|\">"), "arial", "serif");
		assertHas(html("<p style=\"col|\">"), "color");
		assertHas(html("<style>\n.a { col| }</style>"), "color");
		assertHas(html("<script>\nfunction f() { var abc = 1;\nab| }</script>"), "abc");
		// no completion inside comments
		assertEquals(0, html("<!-- <di| -->").size());
	}

	@Test
	public void classAfterWebImport() throws Exception
	{
		// an import of a web address leaves the rest of the page indexed
		assertHas(html("<p class=\"|\">"), "after-import");
	}

	@Test
	public void tagTypedBeforeNextTag() throws Exception
	{
		// an editor that closes tags leaves the next tag right at the caret
		assertHas(html("<p><sp|</p>"), "span");
		assertHas(html("<p><span cl|</p>"), "class");
		assertHas(html("<p><span class=\"b|</p>"), "box");
	}

	@Test
	public void fileInFolder() throws Exception
	{
		// asked again after the folder proposal css/ was inserted
		assertHas(html("<a href=\"css/|\">"), "style.css");
		assertHas(html("<a href=\"css/st|\">"), "style.css");
	}

	@Test
	public void linkSkipsBuildOutput() throws Exception
	{
		// the unpackage folder holds build output, not linkable files
		List<String> names = html("<a href=\"|\">");
		assertHas(names, "css/");
		assertFalse(names.toString(), names.contains("unpackage/"));
	}

	@Test
	public void vueCompletion() throws Exception
	{
		// Carets 0 and 5 look at the project's stylesheet and tag set; 1 to 3 at the component's
		// data, methods, computed values, props and the v-for item.
		assertHas(complete("c.vue", "source.vue.html", VUE, 0, null, null), "box");
		// :class lists class names with nothing typed and with a typed part of a name
		assertHas(complete("c.vue", "source.vue.html", VUE.replace("{ | }", "{|}"), 0, null, null), "box");
		// The class is typed as part of a quoted name inside an array rather than as an object
		// key.
		assertHas(complete("c.vue", "source.vue.html", VUE.replace("{ | }", "['bo|']"), 0, null, null), "box");
		assertHas(complete("c.vue", "source.vue.html", VUE, 1, null, null), "save", "msg");
		assertHas(complete("c.vue", "source.vue.html", VUE, 2, null, null), "item", "items");
		assertHas(complete("c.vue", "source.vue.html", VUE, 3, null, null), "items", "msg", "total", "title", "save");
		assertHas(complete("c.vue", "source.vue.html", VUE, 4, null, null), "primary", "danger");
		List<String> tags = complete("c.vue", "source.vue.html", VUE, 5, null, null);
		assertHas(tags, "div", "el-button", "my-comp", "transition", "app-footer");
		// a component without props has a name too
		assertFalse(tags.contains(null));
	}

	@Test
	public void pascalCaseComponent() throws Exception
	{
		// the component is indexed as item-card
		assertHas(complete("App.vue", "source.vue.html", APP_VUE, 0, null, null), "label", "size");
	}

	@Test
	public void pageScript() throws Exception
	{
		assertHas(complete("app.html", "text.html.basic", APP, 0, null, null), "message");
		String text = APP.replace("|", "");
		// Delta 1 puts the caret inside "track" in the onclick attribute, which must lead to the
		// function declared in the page's script.
		assertEquals(Arrays.asList("app.html@" + text.indexOf("track(name")), goTo("app.html", "text.html.basic", text, "track()", 1));
	}

	@Test
	public void funcDetail() throws Exception
	{
		String text = APP.replace("|", "");
		// "track(" is 6 characters, so the offset points at the argument 1 inside the call.
		String detail = call("textDocument/jsfuncdetail", new Gson().toJson(body("app.html", "text.html.basic", text, text.indexOf("track(1") + 6)));
		assertTrue(detail, detail.contains("\"methodName\":\"track\""));
	}

	@Test
	public void uxCompletion() throws Exception
	{
		assertHas(complete("pages/a.ux", "source.ux.html", UX, 0, "QuickApp", null), "go", "list");
		// After "$it" only the loop's implicit $item variable is expected, nothing else.
		assertEquals(Arrays.asList("$item"), complete("pages/a.ux", "source.ux.html", UX, 1, "QuickApp", null));
		assertHas(complete("pages/a.ux", "source.ux.html", UX, 2, "QuickApp", null), "text", "list-item", "comp-b");
	}

	/** Go to definition delta after at, returning "file name@target start". */
	private static List<String> goTo(String file, String scope, String text, String at, int delta) throws Exception
	{
		// The caret is delta characters past the first occurrence of at, so a delta of 1 or more
		// lands inside the word.
		Map<String, Object> body = body(file, scope, text, text.indexOf(at) + delta);
		List<String> result = new ArrayList<String>();
		for (Object d : new Gson().fromJson(call("textDocument/gotoDefinition", new Gson().toJson(body)), List.class))
		{
			Map<?, ?> definition = (Map<?, ?>) d;
			// Gson reads JSON numbers in a list of maps as Double, so the offset is cast and then
			// narrowed to int.
			result.add(new File((String) definition.get("filePath")).getName() + "@" + ((Double) definition.get("targetStartOffset")).intValue());
		}
		return result;
	}

	@Test
	public void gotoDefinition() throws Exception
	{
		// Puts real names in the template so that msg and save have definitions to find.
		String vue = VUE.replace("|", "").replace("{{ it }}", "{{ msg }}").replace("@click=\"\"", "@click=\"save\"");
		assertEquals(Arrays.asList("c.vue@" + vue.indexOf("msg:")), goTo("c.vue", "source.vue.html", vue, "{{ msg", 4));
		assertEquals(Arrays.asList("c.vue@" + vue.indexOf("save()")), goTo("c.vue", "source.vue.html", vue, "\"save\"", 2));
		// "color: " is 7 characters, so delta 9 falls inside "$main" in the style block.
		assertEquals(Arrays.asList("c.vue@" + vue.indexOf("$main:")), goTo("c.vue", "source.vue.html", vue, "color: $main", 9));
		String html = "<div class=\"box\" id=\"main\"></div><script>\nfunction foo() {}\nfoo();\n</script>";
		// ".box" opens style.css, so its definition starts at 0.
		assertEquals(Arrays.asList("style.css@0"), goTo("index.html", "text.html.basic", html, "box", 1));
		// ".box { color: red; }" is 20 characters plus a newline, so "#main" starts at 21.
		assertEquals(Arrays.asList("style.css@21"), goTo("index.html", "text.html.basic", html, "main", 1));
		assertEquals(Arrays.asList("index.html@" + html.indexOf("foo")), goTo("index.html", "text.html.basic", html, "foo();", 1));
		// no definition on plain text
		assertEquals(0, goTo("index.html", "text.html.basic", "<p>plain text</p>", "text", 1).size());
	}

	@Test
	public void uxMethodThroughThis() throws Exception
	{
		// a quick app page's methods are the top-level functions of its options
		String ux = UX.replace("|", "").replace("go() {}", "go() {},\n  onInit() { this.go() }");
		// Delta 6 puts the caret on "o" of "go" in this.go; indexOf finds the method's
		// declaration, which comes before onInit.
		assertEquals(Arrays.asList("a.ux@" + ux.indexOf("go() {}")), goTo("pages/a.ux", "source.ux.html", ux, "this.go", 6));
	}

	@Test
	public void outlineFoldingAndReferences() throws Exception
	{
		String text = VUE.replace("|", "");
		String outline = call("textDocument/outline", new Gson().toJson(body("c.vue", "source.vue.html", text, 0)));
		assertTrue(outline, outline.startsWith("[{\"name\":\"template\""));
		assertTrue(outline, outline.contains("{\"name\":\"save\"") && outline.contains("{\"name\":\"$main\""));
		// Lines counted from 0: the template spans 0 to 6 with the div at 1 to 5, the script 7 to
		// 14 with its object at 8 to 13, and the style 15 to 18 with no nested range.
		assertEquals("[{\"startline\":0,\"endline\":6,\"children\":[{\"startline\":1,\"endline\":5}]},"
				+ "{\"startline\":7,\"endline\":14,\"children\":[{\"startline\":8,\"endline\":13}]},{\"startline\":15,\"endline\":18}]",
				call("textDocument/foldStruct", new Gson().toJson(body("c.vue", "source.vue.html", text, 0))));

		Map<String, Object> request = new HashMap<String, Object>();
		request.put("projectPath", project.getAbsolutePath());
		request.put("projectNatureId", "QuickApp");
		// pages referencing c.ux: b.ux, and a.ux which includes b.ux; files that are not pages are
		// only listed, their references not followed
		request.put("files", new String[] { new File(project, "pages/c.ux").getAbsolutePath(), new File(project, "main.js").getAbsolutePath() });
		List<?> references = new Gson().fromJson(call("file/getReferences", new Gson().toJson(request)), List.class);
		// The listed files come back relative to the project with a leading slash, the referencing
		// pages as absolute paths; sets make the order irrelevant.
		assertEquals(new HashSet<Object>(Arrays.asList("/pages/c.ux", "/main.js", new File(project, "pages/b.ux").getAbsolutePath(),
				new File(project, "pages/a.ux").getAbsolutePath())), new HashSet<Object>(references));
	}

	private static Map<?, ?> comment(String text, String line) throws Exception
	{
		return comment("index.html", "text.html.basic", text, line);
	}

	private static Map<?, ?> comment(String file, String scope, String text, String line) throws Exception
	{
		Map<String, Object> body = body(file, scope, text, 0);
		// The selection covers the first occurrence of the line in the text, so the line must
		// occur there.
		body.put("selectionStart", text.indexOf(line));
		body.put("selectionEnd", text.indexOf(line) + line.length());
		return new Gson().fromJson(call("textDocument/didComment", new Gson().toJson(body)), Map.class);
	}

	@Test
	public void uncommentLinesSelectedFromLineStart() throws Exception
	{
		// commenting put "<!--" after the indentation; the lines are selected again from column 0
		String lines = "  <!--<li>a</li>\r\n  <li>b</li>-->";
		// The selection includes the indentation before "<!--"; only the first line loses it, and
		// the second keeps its own.
		assertEquals("<li>a</li>\r\n  <li>b</li>", comment("index.html", "text.html.basic", "<ul>\n" + lines + "\n</ul>", lines)
				.get("replaceContent"));
		lines = "  <!--<div>\r\n    <p>x</p>\r\n  </div>-->";
		assertEquals("<div>\r\n    <p>x</p>\r\n  </div>", comment("a.vue", "source.vue.html", "<template>\n" + lines + "\n</template>", lines)
				.get("replaceContent"));
	}

	@Test
	public void uncommentWithCaretAtLineStart() throws Exception
	{
		// the caret (an empty selection) before the indentation of a commented line
		Map<String, Object> body = body("index.html", "text.html.basic", "<ul>\n  <!--<li>a</li>-->\n</ul>", 0);
		// "<ul>\n" is 5 characters, so offset 5 is column 0 of the commented line, before its
		// indentation.
		body.put("selectionStart", 5);
		body.put("selectionEnd", 5);
		assertEquals("<li>a</li>", new Gson().fromJson(call("textDocument/didComment", new Gson().toJson(body)), Map.class)
				.get("replaceContent"));
	}

	@Test
	public void commentAndProposalInfo() throws Exception
	{
		assertEquals("<!--<p>x</p>-->", comment("<div>\n<p>x</p>\n</div>", "<p>x</p>").get("replaceContent"));
		// The kind of comment follows the block holding the selection: a markup comment in the
		// page, a line comment in a script and a block comment in a style.
		assertEquals("// var a = 1;", comment("<script>\nvar a = 1;\n</script>", "var a = 1;").get("replaceContent"));
		assertEquals("/*.a { color: red; }*/", comment("<style>\n.a { color: red; }\n</style>", ".a { color: red; }").get("replaceContent"));
		// php code is left as it is
		assertEquals("", comment("<?php echo 1; ?>", "echo").get("replaceContent"));

		Map<String, Object> ids = new HashMap<String, Object>();
		complete("a.html", "text.html.basic", "<di|", 0, null, ids);
		// The id recorded for the div proposal is written into the request JSON as its string
		// form.
		Map<?, ?> info = new Gson().fromJson(call("textDocument/getProposalInfo", "{\"id\":" + ids.get("div") + "}"), Map.class);
		assertTrue(info.toString(), ((String) info.get("content")).contains("通用的块级容器"));
		// An id that matches no proposal gets an empty object back.
		assertEquals("{}", call("textDocument/getProposalInfo", "{\"id\":-1}"));
	}
}
