/*
 * Exercises the JS language service end to end by sending requests through RPCHandler and reading
 * the Gson-decoded JSON replies. startServer sets the server's static directories, opens a
 * temporary project holding lib/shape.js and adds the vue.2.x library, so every test shares that
 * indexed project. Request text marks the caret with a |. body strips the bar and sends its index
 * as the offset, complete adds the project, file and prefix, and names, link, detail and list pick
 * the replies apart. Indexing runs in the background, so tests that write files or send changes
 * poll with waitFor before asserting.
 */
package com.prirovio.language.js;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.talralin.editor.js.contentassist.index.JSIndexCacher;
import com.talralin.editor.js.contentassist.model.TypeElement;
import com.talralin.index.core.IndexManager;
import com.prirovio.language.LanguageServer;
import com.prirovio.language.Project;
import com.prirovio.language.RPCHandler;
import com.prirovio.thrift.Request;
import com.prirovio.thrift.Response;

import java.io.File;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.io.FileUtils;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * JS requests through RPCHandler on a small project the test creates: completion, function details,
 * help, go to definition, proposal details, metadata, opening/changing/rebuilding/removing
 * projects, quick app URL scanning and saving the cache on exit. A | in the text is the caret.
 */
public class JSJobsTest
{
	/**
	 * The constructor sets width and the prototype adds area. The gotoDefinition tests compute
	 * their expected targets with SHAPE.indexOf, so editing this text moves those expectations
	 * with it.
	 */
	private static final String SHAPE = "function Shape(w) {\n\tthis.width = w;\n}\n"
			+ "Shape.prototype.area = function (scale) {\n\treturn this.width * scale;\n};\n";

	/**
	 * Created once in startServer and used by body and complete. Files that tests write into it
	 * stay there for the tests that run later.
	 */
	private static File project;

	@BeforeClass
	public static void startServer() throws Exception
	{
		// The static directories are set before the first request. cacheSavedAtExit later deletes
		// the indexdb folder under appDataDir.
		LanguageServer.DEBUG = false;
		LanguageServer.installDir = new File("stubs/install").getAbsolutePath();
		LanguageServer.appDataDir = Files.createTempDirectory("appdata").toString();
		// Sent before any project is opened. It names the source.js language that the later
		// requests use as their scope.
		call("workbench/onevent", "{\"type\":\"Language\",\"language\":\"source.js\"}");
		project = Files.createTempDirectory("jsproj").toFile();
		write(project, "lib/shape.js", SHAPE);
		// openProjects takes a JSON array of folder paths, built here from a one-element String
		// array.
		call("workspace/openProjects", new Gson().toJson(new String[] { project.getPath() }));
		// main.js is never written to disk; its text travels in each request. The wait ends once
		// the index has the Shape type from lib/shape.js.
		waitFor(() -> names(complete("main.js", "new Sh|", "Sh")).contains("Shape"));
		// execute is used instead of call, so the status of this reply is not checked. The wait
		// that follows confirms that Vue became available.
		execute("project/addlibraries", "{\"projectPath\":" + new Gson().toJson(project.getPath()) + ",\"libraries\":[\"vue.2.x\"]}");
		waitFor(() -> names(complete("main.js", "new Vu|", "Vu")).contains("Vue"));
	}

	/**
	 * One pass over many completion contexts: keywords, globals, String members, members of a
	 * constructed type, Vue instance members, component data through this, option names, module
	 * paths, and parser edge cases.
	 */
	@Test
	public void completion() throws Exception
	{
		List<String> names = names(complete("main.js", "va|", "va"));
		assertTrue(names.contains("var"));
		// With an empty prefix at offset 0, the list mixes a project type, a browser global and a
		// keyword.
		names = names(complete("main.js", "|", ""));
		assertTrue(names.toString(), names.contains("Shape") && names.contains("document") && names.contains("function"));
		assertTrue(names(complete("main.js", "'abc'.|", "")).containsAll(List.of("indexOf", "split")));
		assertTrue(names(complete("main.js", "var s = new Shape(1);\ns.|", "")).containsAll(List.of("area", "width")));
		assertTrue(names(complete("main.js", "var vm = new Vue();\nvm.|", "")).containsAll(List.of("$emit", "$data")));
		String component = "export default {\n\tdata() {\n\t\treturn { msg: 1 };\n\t},\n\tmethods: {\n\t\tgo() {\n\t\t\tthis.|\n\t\t}\n\t}\n};";
		// comp.js exists only in the request. Inside a method of the exported object, this offers
		// the keys returned by data and the names of the methods.
		assertTrue(names(complete("comp.js", component, "")).containsAll(List.of("msg", "go")));
		List<String> options = names(complete("main.js", "new Vue({\n\tme|\n});", "me"));
		assertTrue(options.toString(), options.contains("methods"));
		// Paths are proposed relative to the project, with a leading ./ and the .js extension.
		assertTrue(names(complete("main.js", "import s from './|';", "")).contains("./lib/shape.js"));
		assertTrue(names(complete("main.js", "require('./|');", "")).contains("./lib/shape.js"));
		// a // inside a template literal starts no comment
		assertTrue(names(complete("main.js", "var u = `http://a.com`; new Sh|\n", "Sh")).contains("Shape"));
		// after = in an unclosed block, values are proposed, not properties
		assertTrue(names(complete("main.js", "if (a) {\n\tb = |\n", "")).contains("document"));
		// no proposals for a scope without a language
		assertNull(request("textDocument/completion", "source.none", "main.js", "va|").get("completions"));
	}

	/**
	 * Event names passed to this.$emit inside a Vue.component definition are collected once the
	 * file is indexed.
	 */
	@Test
	public void emitInComponentMethod() throws Exception
	{
		String row = "Vue.component('todo-row', {\n\tmethods: {\n\t\tdone: function () {\n\t\t\tthis.$emit('finished');\n\t\t}\n\t}\n});\n";
		write(project, "lib/row.js", row);
		// The file is announced as changed on disk, so the wait that follows covers the reindex.
		fileChanged(project, "lib/row.js");
		// The whole row text is sent along with the caret line, so the file in the request matches
		// the file on disk.
		waitFor(() -> names(complete("lib/row.js", row + "new Vue({}).$emit('|')", "")).contains("finished"));
		// this in a component's method is the component
		assertTrue(names(complete("lib/row.js", row.replace("'finished'", "'|'"), "")).contains("finished"));
	}

	@Test
	public void localsOfAnUnclosedFunction() throws Exception
	{
		// the '}' of the function is not typed yet
		assertTrue(names(complete("main.js", "function render(items) {\n\tvar count = items.length;\n\t|", ""))
				.containsAll(List.of("count", "items")));
	}

	@Test
	public void unclosedStrings() throws Exception
	{
		// the closing quote is not typed yet
		assertTrue(names(complete("main.js", "require('|", "")).contains("./lib/shape.js"));
		// replaceLength is 8 because that is the length of the prefix ./lib/sh. Gson decodes every
		// JSON number as a Double, hence 8.0.
		Map<String, Object> shape = complete("main.js", "require('./lib/sh|", "./lib/sh").get(0);
		assertEquals(List.of("./lib/shape.js", 8.0), List.of(shape.get("displayName"), shape.get("replaceLength")));
		// a selector string
		assertTrue(names(complete("main.js", "document.querySelector('di|')", "di")).contains("div"));
	}

	@Test
	public void unclosedSelectorAndStyleStrings() throws Exception
	{
		// the typed selector or property is replaced although the closing quote is not typed yet
		assertEquals(2.0, complete("main.js", "document.querySelector('ul|", "ul").get(0).get("replaceLength"));
		// 3.0 is the length of col, the style property typed so far inside the second string
		// argument.
		assertEquals(3.0, complete("main.js", "document.body.setAttribute('style', 'col|", "col").get(0).get("replaceLength"));
	}

	@Test
	public void valuesOfAnAssignedProperty() throws Exception
	{
		// the property is read from the left side of the '='
		String el = "var el = document.getElementById('a');\n";
		// The value list depends on the property at the end of the left-hand chain: display offers
		// flex, and dir offers its keywords.
		assertTrue(names(complete("main.js", el + "el.style.display = 'fl|'", "fl")).contains("flex"));
		assertTrue(names(complete("main.js", el + "el.dir = '|'", "")).containsAll(List.of("ltr", "rtl", "auto")));
	}

	@Test
	public void functionDetail() throws Exception
	{
		// detail sends a jsfuncdetail request for main.js and returns the funcdetail list. That
		// list is null when the server sends none.
		List<Map<String, Object>> details = detail("'abc'.indexOf(|);");
		assertEquals("indexOf", details.get(0).get("methodName"));
		// For built-in functions, each parametersInfo entry joins the name and the bracketed types
		// with ~~~.
		assertTrue(String.valueOf(details.get(0).get("parametersInfo")).contains("searchString~~~[String]"));
		// JSDoc @param tags supply each parameter's type and description.
		details = detail("/**\n * 两数之和\n * @param {Number} a 第一个数\n * @param {Number} b 第二个数\n */\nfunction add(a, b) {\n\treturn a + b;\n}\nadd(|);");
		assertEquals("add", details.get(0).get("methodName"));
		// For a documented project function, each entry is name|[types]|description.
		assertEquals(List.of("a|[Number]|第一个数", "b|[Number]|第二个数"), details.get(0).get("parametersInfo"));
		assertEquals("[Number]", details.get(0).get("returnTypes"));
		// no function details inside comments
		assertNull(detail("// add(|);"));
	}

	@Test
	public void functionDetailAfterASpaceInAnUnclosedCall() throws Exception
	{
		// the ')' is not typed yet
		assertEquals("add", detail("function add(a, b) {}\nadd(1, |").get(0).get("methodName"));
	}

	@Test
	public void openHelp() throws Exception
	{
		// The reply for the built-in alert must contain the Window/alert reference.
		String json = call("textDocument/openHelp", body("source.js", "main.js", "window.al|ert('x');"));
		assertTrue(json, json.contains("Window/alert"));
		// A scope with no language gets an empty object instead of help.
		assertEquals("{}", call("textDocument/openHelp", body("source.none", "main.js", "a.pu|sh(1);")));
	}

	@Test
	public void gotoDefinition() throws Exception
	{
		// Contents become var count = 1;\ncount++; with the caret inside the second count. The
		// first line is 14 characters plus the newline, so the link spans 15 to 20. The declared
		// name sits at 4 to 9.
		Map<String, Object> link = link("source.js", "main.js", "var count = 1;\ncou|nt++;");
		assertEquals(new File(project, "main.js").getAbsolutePath(), link.get("filePath"));
		assertEquals(List.of(15.0, 20.0, 4.0, 9.0), List.of(link.get("startOffset"), link.get("endOffset"),
				link.get("targetStartOffset"), link.get("targetEndOffset")));

		String shape = new File(project, "lib/shape.js").getAbsolutePath();
		// The import path has no .js extension but still resolves. Shape starts at 9 in shape.js,
		// right after the nine characters of function and a space.
		link = link("source.js", "main.js", "import Shape from './lib/shape';\nnew Sha|pe(1);");
		assertEquals(List.of(shape, 9.0), List.of(link.get("filePath"), link.get("targetStartOffset")));
		link = link("source.js", "main.js", "var s = new Shape(1);\ns.ar|ea(2);");
		assertEquals(List.of(shape, (double) SHAPE.indexOf("area")), List.of(link.get("filePath"), link.get("targetStartOffset")));

		// this.x in a Vue component goes to data
		String component = "export default {\n\tdata() {\n\t\treturn { msg: 1 };\n\t},\n\tmethods: {\n\t\tgo() {\n\t\t\treturn this.m|sg;\n\t\t}\n\t}\n};";
		// The target is the msg key in the object returned by data, not a member of this.
		assertEquals((double) component.indexOf("msg"), link("source.js", "comp.js", component).get("targetStartOffset"));
		// an async function declared on its own line is not merged into the next line
		assertEquals(22.0, link("source.js", "main.js", "x = 1;\nasync function load() {}\n[1].map(lo|ad);").get("targetStartOffset"));

		// A scope with no language gets an empty JSON array.
		assertEquals("[]", call("textDocument/gotoDefinition", body("source.none", "main.js", "var a;\na|;")));
	}

	@Test
	public void staticClassMethods() throws Exception
	{
		// Static members are proposed on the class name only. The next assertion checks that an
		// instance does not get them.
		String kiln = "class Kiln {\n\tstatic heat(t) {\n\t\treturn t;\n\t}\n\tfire() {}\n}\n";
		assertTrue(names(complete("main.js", kiln + "Kiln.|", "")).contains("heat"));
		assertFalse(names(complete("main.js", kiln + "new Kiln().|", "")).contains("heat"));
		// through an import of a module that exports the class
		String jar = "export default class Jar {\n\tstatic fromRecord(rec) {}\n}\n";
		write(project, "models/jar.js", jar);
		fileChanged(project, "models/jar.js");
		String use = "import Jar from './models/jar';\nJar.fromRecord(|";
		// The wait ends once the class exported from the newly written module is indexed and the
		// call gets a function detail.
		waitFor(() -> !detail(use).isEmpty());
		assertEquals("fromRecord", detail(use).get(0).get("methodName"));
		Map<String, Object> link = link("source.js", "main.js", "import Jar from './models/jar';\nJar.fromRec|ord({});");
		// The link lands on the static method's name in models/jar.js.
		assertEquals((double) jar.indexOf("fromRecord"), link.get("targetStartOffset"));
	}

	@Test
	public void prototypeMethodsInTheSameFile() throws Exception
	{
		String oven = "function Oven() {}\nOven.prototype.bake = function () {};\n";
		// Stored as a double because Gson returns the offsets as Doubles, and assertEquals needs
		// matching types.
		double bake = oven.indexOf("bake");
		assertEquals(bake, link("source.js", "oven.js", oven + "var o = new Oven();\no.ba|ke();").get("targetStartOffset"));
		// this inside another prototype method of Oven also resolves bake.
		assertEquals(bake, link("source.js", "oven.js", oven + "Oven.prototype.cool = function () { this.ba|ke(); };")
				.get("targetStartOffset"));
	}

	@Test
	public void thisMembersInAFunctionAssignedToAThisMember() throws Exception
	{
		// the enclosing prototype method's name is dotted
		String kettle = "function Kettle() {\n\tthis.litres = 1;\n}\n"
				+ "Kettle.prototype.boil = function () {\n\tthis.onBoiled = function () {\n\t\tthis.|\n\t};\n};\n";
		// The function assigned to this.onBoiled still sees the members that Kettle and boil set
		// on this.
		assertTrue(names(complete("kettle.js", kettle, "")).containsAll(List.of("litres", "onBoiled")));
	}

	@Test
	public void classMethodsInTheSameFile() throws Exception
	{
		String kiln = "class Kiln {\n\tstatic heat(t) {\n\t\treturn t;\n\t}\n\tfire() {}\n}\n";
		// Both an instance method and a static method resolve to their names in the class body.
		assertEquals((double) kiln.indexOf("fire"), link("source.js", "kiln.js", kiln + "new Kiln().fi|re();").get("targetStartOffset"));
		assertEquals((double) kiln.indexOf("heat"), link("source.js", "kiln.js", kiln + "Kiln.he|at(2);").get("targetStartOffset"));
	}

	@Test
	public void destructuredNames() throws Exception
	{
		// A name from a destructured arrow parameter is proposed in the arrow body.
		assertTrue(names(complete("main.js", "var show = ({ row, slot }) => sl|", "sl")).contains("slot"));
		// const and a space and { and a space make 8 characters, so unit starts at 8.
		assertEquals(8.0, link("source.js", "main.js", "const { unit, step } = settings;\nun|it;").get("targetStartOffset"));
		// typed as the matching property of the declared value
		assertTrue(names(complete("main.js", "const { document } = window;\ndocument.getEl|", "getEl")).contains("getElementById"));
	}

	@Test
	public void proposalInfo() throws Exception
	{
		// The loop keeps the id of the indexOf proposal. If there is none, id stays null, and null
		// is what gets sent.
		Object id = null;
		for (Map<String, Object> completion : complete("main.js", "'abc'.|", ""))
		{
			id = "indexOf".equals(completion.get("displayName")) ? completion.get("id") : id;
		}
		// The id is spliced in as it prints. Gson decoded it as a Double, so it goes back in the
		// form 12.0.
		String json = call("textDocument/getProposalInfo", "{\"id\":" + id + "}");
		// The reply must name the member and its owner type, and must include its description
		// text.
		assertTrue(json, json.contains("indexOf") && json.contains("String") && json.contains("子串第一次出现的位置"));
		// An unknown id gets an empty object.
		assertEquals("{}", call("textDocument/getProposalInfo", "{\"id\":-1}"));
	}

	@Test
	public void metadata() throws Exception
	{
		// javascript/metadata is called with an empty body and returns the core types as a JSON
		// array.
		String core = call("javascript/metadata", "");
		assertTrue(core.contains("\"displayName\":\"String\"") && core.contains("\"displayName\":\"document\""));
		// router appears only in the quick app metadata, which the last assertion checks.
		assertFalse(core.contains("\"displayName\":\"router\""));
		// list parses the reply as a JSON array, so names can collect every displayName.
		List<String> names = names(list(core));
		// the Class<X> holders of static members and the internal special string types are not
		// listed
		assertTrue(names.contains("Array") && names.stream().noneMatch(name -> name.startsWith("Class<")));
		assertFalse(names.contains("ClassString"));
		assertTrue(call("javascript/quickappmetadata", "").contains("\"displayName\":\"router\""));
	}

	@Test
	public void projectLifecycle() throws Exception
	{
		// A second project keeps shape.js at its root and is opened alongside the shared one.
		File other = Files.createTempDirectory("jsproj2").toFile();
		write(other, "shape.js", SHAPE);
		String projects = new Gson().toJson(new String[] { other.getPath() });
		call("workspace/openProjects", projects);
		String use = "var s = new Shape(1);\ns.|";
		// The root argument sends the request against this project instead of the shared one.
		waitFor(() -> names(complete(other, "source.js", "main.js", use, "")).contains("area"));

		// unsaved changes in the editor reach the index
		Map<String, Object> change = new HashMap<String, Object>();
		change.put("scope", "source.js");
		change.put("filePath", new File(other, "shape.js").getPath());
		change.put("projectPath", other.getPath());
		change.put("contents", SHAPE + "Shape.prototype.grow = function () {};\n");
		// didChange carries contents that are not on disk. The wait below shows they were still
		// indexed.
		execute("textDocument/didChange", new Gson().toJson(change));
		waitFor(() -> names(complete(other, "source.js", "main.js", use, "")).contains("grow"));

		// a file newly added on disk
		write(other, "circle.js", "function Circle(r) {\n\tthis.radius = r;\n}\n");
		fileChanged(other, "circle.js");
		waitFor(() -> names(complete(other, "source.js", "main.js", "new Ci|", "Ci")).contains("Circle"));

		// a rebuild goes by the disk contents
		assertEquals("{}", call("workspace/rebuildproject", projects));
		assertEquals("{}", call("workspace/rebuildproject", "[\"/none/such/folder\"]"));
		List<String> names = names(complete(other, "source.js", "main.js", use, ""));
		// area stays and grow goes, because the disk still holds only SHAPE.
		assertTrue(names.contains("area") && !names.contains("grow"));

		// The same URI is looked up in IndexManager before and after removeProjects, which shows
		// the removal drops the project's index.
		URI root = new Project(other.getPath()).getURI();
		assertTrue(IndexManager.instance().isExistsUri(root));
		call("workspace/removeProjects", projects);
		assertFalse(IndexManager.instance().isExistsUri(root));
	}

	@Test
	public void deletedFileTypes() throws Exception
	{
		// Types from deleted files must disappear, whether the delete is followed by filechanged
		// or by a rebuild.
		File other = Files.createTempDirectory("jsproj3").toFile();
		write(other, "order.js", "function Order() {}\n");
		write(other, "basket.js", "function Basket() {}\n");
		String projects = new Gson().toJson(new String[] { other.getPath() });
		call("workspace/openProjects", projects);
		waitFor(() -> names(complete(other, "source.js", "main.js", "new B|", "B")).contains("Basket"));

		// filechanged after the delete
		new File(other, "order.js").delete();
		fileChanged(other, "order.js");
		// The wait ends once Order is no longer proposed after its file is gone.
		waitFor(() -> !names(complete(other, "source.js", "main.js", "new O|", "O")).contains("Order"));

		// rebuild after the delete
		new File(other, "basket.js").delete();
		call("workspace/rebuildproject", projects);
		// No wait is needed here, since the assertion runs straight after the rebuild call
		// returns.
		assertFalse(names(complete(other, "source.js", "main.js", "new B|", "B")).contains("Basket"));
	}

	@Test
	public void typesOfFilesDeletedWhileDown() throws Exception
	{
		File other = Files.createTempDirectory("jsproj4").toFile();
		write(other, "lib/util/dates.js", "function Clock() {}\n");
		String projects = new Gson().toJson(new String[] { other.getPath() });
		call("workspace/openProjects", projects);
		waitFor(() -> names(complete(other, "source.js", "main.js", "new Clo|", "Clo")).contains("Clock"));

		// a restart: the project's index goes (removeProjects drops the types too, so they are put
		// back as saved at exit), the types are read back from disk and the index is built anew
		String root = new Project(other.getPath()).getURI().toString();
		// A copy is taken before removeProjects, which empties the cache entry for this root.
		Map<String, Map<String, TypeElement>> saved = new ConcurrentHashMap<String, Map<String, TypeElement>>(
				JSIndexCacher.getInstance().getCacher().get(root));
		call("workspace/removeProjects", projects);
		// The saved types are put back so saveALL writes them to disk. Removing them from memory
		// then forces the reopen to read them from disk.
		JSIndexCacher.getInstance().getCacher().put(root, saved);
		JSIndexCacher.getInstance().saveALL();
		JSIndexCacher.getInstance().getCacher().remove(root);
		// The file is deleted while the project is closed, so only the types read back from disk
		// still name Clock.
		new File(other, "lib/util/dates.js").delete();
		call("workspace/openProjects", projects);
		// The reopen must notice that dates.js is gone and drop Clock from the types it read back.
		waitFor(() -> !names(complete(other, "source.js", "main.js", "new Clo|", "Clo")).contains("Clock"));
	}

	@Test
	public void proposalIdsOfOneReply() throws Exception
	{
		// lib/tag.js exists only in this change. It gives plain objects a tagName property.
		Map<String, Object> change = new HashMap<String, Object>();
		change.put("scope", "source.js");
		change.put("filePath", new File(project, "lib/tag.js").getPath());
		change.put("projectPath", project.getPath());
		change.put("contents", "foo.tagName = 1;\n");
		// A completion is requested before the change, so the checked reply is not the first one
		// the server builds.
		complete("main.js", "va|", "va");
		execute("textDocument/didChange", new Gson().toJson(change));
		waitFor(() -> names(complete("main.js", "var o = {};\no.|", "")).contains("tagName"));
		List<Object> ids = new ArrayList<Object>();
		for (Map<String, Object> completion : complete("main.js", "var o = {};\no.|", ""))
		{
			ids.add(completion.get("id"));
		}
		// Ids within one reply are unique: the list and its set have the same size.
		assertEquals(ids.size(), new HashSet<Object>(ids).size());
	}

	@Test
	public void requiredModuleMembers() throws Exception
	{
		// The module assigns an object literal to module.exports. Members of a require result come
		// from that object.
		write(project, "lib/cart.js", "var cartUtil = {\n\ttotalPrice: function () {}\n};\nmodule.exports = cartUtil;\n");
		fileChanged(project, "lib/cart.js");
		// the type comes from the module's exports: totalPrice is a function (an unresolved
		// property access is proposed as a plain property)
		waitFor(() -> complete("main.js", "var c = require('./lib/cart');\nc.|", "").stream()
				.anyMatch(c -> "totalPrice".equals(c.get("displayName")) && "FUNCTION".equals(c.get("type"))));
	}

	@Test
	public void vueComponentMappedState() throws Exception
	{
		// computed: mapState([...]) gives the component the state names, without quotes
		String counter = "export default {\n\tcomputed: mapState(['tally']),\n\tmethods: {\n\t\tgo() {\n\t\t\tthis.|\n\t\t}\n\t}\n};";
		// The file on disk is the same text without the caret bar.
		write(project, "lib/counter.js", counter.replace("|", ""));
		fileChanged(project, "lib/counter.js");
		// The names given to mapState in computed reach this inside a method.
		waitFor(() -> names(complete("lib/counter.js", counter, "")).contains("tally"));
	}

	@Test
	public void newVueWithAnOptionsVariable() throws Exception
	{
		// the rest of the file is still indexed
		write(project, "lib/app.js", "var options = {};\nnew Vue(options);\nfunction Teapot() {}\n");
		fileChanged(project, "lib/app.js");
		waitFor(() -> names(complete("main.js", "new Tea|", "Tea")).contains("Teapot"));
	}

	@Test
	public void fetchUrls() throws Exception
	{
		// The quick app folder declares one page in manifest.json. Its page folder holds a script
		// with four string literals.
		File app = Files.createTempDirectory("quickapp").toFile();
		write(app, "manifest.json", "{\"router\":{\"pages\":{\"pages/list\":{}}}}");
		write(app, "pages/list/api.js", "var id = 1;\n'https://a.com/list';\n'https://a.com/item?id=' + id;\n'https://a.com/logo.png';\n");
		@SuppressWarnings("unchecked")
		Map<String, List<Map<String, Object>>> urls = new Gson().fromJson(
				call("fastapp/fetchurls", "{\"projectPath\":" + new Gson().toJson(app.getPath()) + "}"), Map.class);
		// The reply maps each page path to its URL entries.
		List<Map<String, Object>> page = urls.get("pages/list");
		assertEquals(3, page.size());
		// Only entries 1 and 2 are checked. A plain literal has static 1, and an expression joined
		// with a variable has static 0 and keeps its source text.
		assertEquals("https://a.com/list", page.get(1).get("url"));
		assertEquals(1.0, page.get(1).get("static"));
		assertEquals("'https://a.com/item?id=' + id", page.get(2).get("url"));
		assertEquals(0.0, page.get(2).get("static"));
		// a folder without manifest.json has no pages
		assertEquals("{}", call("fastapp/fetchurls", "{\"projectPath\":" + new Gson().toJson(project.getPath()) + "}"));
	}

	@Test
	public void cacheSavedAtExit() throws Exception
	{
		// The on-disk index is deleted first, so whatever the completion below reads must have
		// been written by saveALL.
		FileUtils.deleteDirectory(new File(LanguageServer.appDataDir, "indexdb"));
		JSIndexCacher.getInstance().saveALL();
		// read back from disk when the project cache is not in memory
		JSIndexCacher.getInstance().getCacher().remove(new Project(project.getPath()).getIndex().getRoot().toString());
		// With the in-memory entry gone, area can only come from the data read back from disk.
		assertTrue(names(complete("main.js", "var s = new Shape(1);\ns.|", "")).contains("area"));
	}

	/**
	 * Wraps the method name and JSON body in a Request and runs it through a new RPCHandler. It
	 * returns the Response without checking its status.
	 */
	private static Response execute(String method, String body) throws Exception
	{
		Request request = new Request();
		request.uuid = "js";
		request.serviceName = method;
		request.jsonBody = body;
		return new RPCHandler().execute(request);
	}

	/**
	 * Fails the test unless the status is 200, then returns the JSON body.
	 */
	private static String call(String method, String body) throws Exception
	{
		Response response = execute(method, body);
		assertEquals(200, response.status);
		return response.jsonBody;
	}

	/**
	 * For va|, contents become va and the offset is 2. Text without a bar would send an offset of
	 * -1. filePath and projectPath always refer to the shared project.
	 */
	private static String body(String scope, String file, String text)
	{
		Map<String, Object> body = new HashMap<String, Object>();
		body.put("scope", scope);
		body.put("filePath", new File(project, file).getPath());
		body.put("projectPath", project.getPath());
		body.put("contents", text.replace("|", ""));
		body.put("offset", text.indexOf('|'));
		body.put("px2remProportion", "1");
		body.put("px2upxProportion", "1");
		return new Gson().toJson(body);
	}

	/**
	 * Decodes the reply as a Map, so JSON numbers come back as Doubles.
	 */
	@SuppressWarnings("unchecked")
	private static Map<String, Object> request(String method, String scope, String file, String text) throws Exception
	{
		return new Gson().fromJson(call(method, body(scope, file, text)), Map.class);
	}

	private static List<Map<String, Object>> complete(String file, String text, String prefix) throws Exception
	{
		return complete(project, "source.js", file, text, prefix);
	}

	/**
	 * Reuses body and then overwrites filePath and projectPath with root, because body always
	 * names the shared project. It returns null when the reply has no completions key.
	 */
	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> complete(File root, String scope, String file, String text, String prefix) throws Exception
	{
		Map<String, Object> body = new Gson().fromJson(body(scope, file, text), Map.class);
		body.put("filePath", new File(root, file).getPath());
		body.put("projectPath", root.getPath());
		body.put("prefix", prefix);
		Map<String, Object> result = new Gson().fromJson(call("textDocument/completion", new Gson().toJson(body)), Map.class);
		return (List<Map<String, Object>>) result.get("completions");
	}

	/**
	 * Collects the displayName values in reply order. A null list throws, so this is used only
	 * where completions are expected.
	 */
	private static List<String> names(List<Map<String, Object>> completions)
	{
		List<String> result = new ArrayList<String>();
		for (Map<String, Object> completion : completions)
		{
			result.add((String) completion.get("displayName"));
		}
		return result;
	}

	/**
	 * Takes the first target of the gotoDefinition array. An empty reply throws instead of
	 * returning null.
	 */
	private static Map<String, Object> link(String scope, String file, String text) throws Exception
	{
		return list(call("textDocument/gotoDefinition", body(scope, file, text))).get(0);
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> detail(String text) throws Exception
	{
		return (List<Map<String, Object>>) request("textDocument/jsfuncdetail", "source.js", "main.js", text).get("funcdetail");
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> list(String json)
	{
		return new Gson().fromJson(json, List.class);
	}

	/**
	 * FileUtils creates any missing parent folders, such as lib or models.
	 */
	private static void write(File root, String path, String text) throws Exception
	{
		FileUtils.writeStringToFile(new File(root, path), text, StandardCharsets.UTF_8);
	}

	/**
	 * Tells the server that a file of the project folder dir changed on disk.
	 */
	private static void fileChanged(File dir, String path) throws Exception
	{
		// The files field is a JSON array holding the one absolute path.
		execute("project/filechanged", "{\"projectPath\":" + new Gson().toJson(dir.getPath()) + ",\"files\":"
				+ new Gson().toJson(new String[] { new File(dir, path).getPath() }) + "}");
	}

	/**
	 * Polls up to 100 times, 200 ms apart, for about 20 seconds. It then checks the condition once
	 * more, so a timeout fails the test instead of passing silently.
	 */
	private static void waitFor(Callable<Boolean> condition) throws Exception
	{
		for (int i = 0; i < 100 && !condition.call(); i++)
		{
			Thread.sleep(200);
		}
		assertTrue(condition.call());
	}
}
