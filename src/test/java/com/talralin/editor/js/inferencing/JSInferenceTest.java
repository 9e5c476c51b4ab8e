/*
 * Checks the content-assist layer above the JS parser. It covers how the content processor
 * classifies a caret position, which symbols each scope collects, and which type names the node
 * type inferrer gives for expressions. Inference is tested first within a single parsed file and
 * then with a project index built from files written to a temporary folder. Scopes and inferrer
 * both start from the parse root's globals. In the index test the project is created before the
 * inferrer gets the project and main document, so names declared in other files resolve.
 */
package com.talralin.editor.js.inferencing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.talralin.editor.js.contentassist.JSIndexQueryHelper;
import com.talralin.editor.js.contentassist.LocationType;
import com.talralin.editor.js.contentassist.ParseUtil;
import com.talralin.editor.js.contentassist.inferencing.JSAssistNodeTypeInferrer;
import com.talralin.editor.js.contentassist.model.PropertyElement;
import com.talralin.editor.js.contentassist.model.TypeElement;
import com.talralin.editor.js.parsing.JSParseState;
import com.talralin.editor.js.parsing.JSParser;
import com.talralin.editor.js.parsing.ast.JSFunctionNode;
import com.talralin.editor.js.parsing.ast.JSGetPropertyNode;
import com.talralin.editor.js.parsing.ast.JSParseRootNode;
import com.talralin.index.core.Index;
import com.talralin.parsing.ast.IParseNode;
import com.prirovio.language.LanguageServer;
import com.prirovio.language.Project;
import com.prirovio.language.TextDocument;
import com.prirovio.language.js.JSContentProcessor;
import com.prirovio.language.js.JSLanguage;
import com.prirovio.language.js.LocationInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * JS scopes, caret location kinds and type inference; indexing of project files (global symbols,
 * classes, window.x, Vue components, module exports).
 */
public class JSInferenceTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Parses with start offset 0, so node offsets equal string indexes, which the tests rely on
	 * when they pick carets with indexOf.
	 */
	private static JSParseRootNode parse(String source) throws Exception {
		return (JSParseRootNode) new JSParser().parse(new JSParseState(source, 0, true, true)).getRootNode();
	}

	@Test
	public void locatesCaretAsTheProcessorDoes() throws Exception {
		// Each key marks the caret with a bar; LinkedHashMap keeps insertion order, so cases run
		// and fail in the order written.
		Map<String, LocationType> cases = new LinkedHashMap<String, LocationType>();
		cases.put("a.|", LocationType.IN_PROPERTY_NAME);
		cases.put("a.bc|", LocationType.IN_PROPERTY_NAME);
		cases.put("this.|", LocationType.IN_THIS);
		cases.put("this.na|", LocationType.IN_THIS);
		cases.put("new |", LocationType.IN_CONSTRUCTOR);
		cases.put("new Fo|", LocationType.IN_CONSTRUCTOR);
		cases.put("var x = |", LocationType.IN_ASSIGN_VALUE);
		cases.put("var fo|", LocationType.IN_VARIABLE_DECLARATION);
		cases.put("f(|)", LocationType.IN_ARGUS_VALUE);
		cases.put("var o = { a: 1, b| }", LocationType.IN_OBJECT_LITERAL_PROPERTY);
		cases.put("function f(a, b|) {}", LocationType.IN_PARAMETERS);
		cases.put("class A { fo| }", LocationType.IN_CLASS_BODY);
		cases.put("fo|", LocationType.IN_VARIABLE_NAME);
		cases.put("var s = 'a|'", LocationType.IN_STRING_VALUE);
		cases.put("x = 1;\n|", LocationType.IN_GLOBAL);
		JSContentProcessor processor = new JSContentProcessor();
		for (Map.Entry<String, LocationType> c : cases.entrySet()) {
			int caret = c.getKey().indexOf('|');
			// The bar is removed before parsing, and the offset passed is the bar's index minus
			// one, the last character before the caret. For "a.|" the bar is at 2, so offset 1,
			// the dot, is passed.
			LocationInfo info = processor.getLocation(parse(c.getKey().replace("|", "")), caret - 1);
			assertEquals(c.getKey(), c.getValue(), info.type);
			if (c.getKey().equals("a.bc|")) {
				// For a.bc the range starts at 2, just after the dot, covering the typed bc.
				assertEquals(2, info.range.getStartingOffset());
			}
		}
	}

	@Test
	public void collectsScopeSymbols() throws Exception {
		// Declares globals in each supported way: an import binding, var, function, an assignment
		// to window, a class and a catch parameter, which is also expected among the globals.
		String source = "import m from './lib';\nvar g = 1;\nfunction Foo(p) { var local = 2; this.name = 'x'; }\n"
				+ "Foo.prototype.bar = function () {};\nwindow.w = 3;\nclass K { m() {} }\ntry {} catch (e) {}\n";
		JSParseRootNode root = parse(source);
		JSScope globals = root.getGlobals();
		assertTrue(globals.getLocalSymbolNames().containsAll(Arrays.asList("m", "g", "Foo", "w", "K", "e")));
		// The scope at var local is Foo's body, whose own symbols are the parameter then the local
		// in declaration order, while lookups such as g still reach the global scope.
		JSScope inFoo = ParseUtil.getScopeAtOffset(root, source.indexOf("var local"));
		assertEquals(Arrays.asList("p", "local"), new ArrayList<String>(inFoo.getLocalSymbolNames()));
		assertNotNull(inFoo.getSymbol("g"));
		// this.name inside Foo is recorded under the type Foo, while the prototype assignment is
		// stored on Foo's symbol under its prototype property.
		assertTrue(globals.getTypes().getPropertyCollection("Foo").hasProperty("name"));
		assertTrue(globals.getLocalSymbol("Foo").getProperty("prototype").hasProperty("bar"));
	}

	/**
	 * A fresh inferrer has no project or document, so only names in the parsed source resolve;
	 * getTypes runs for its effect and the names are read back afterwards.
	 */
	private static List<String> typesOf(JSParseRootNode root, IParseNode node, String context) {
		JSAssistNodeTypeInferrer inferrer = new JSAssistNodeTypeInferrer(root.getGlobals(), null, null);
		inferrer.setContextType(context);
		inferrer.getTypes(node);
		return inferrer.getTypeNames();
	}

	@Test
	public void infersLocalTypes() throws Exception {
		String source = "var s = 'a';\nfunction Foo() { this.name = 'x'; }\nFoo.prototype.size = function () { return 1; };\n"
				+ "var f = new Foo();\ns; f; f.size(); f.name;";
		JSParseRootNode root = parse(source);
		// The last four root children are the expression statements s; f; f.size(); f.name;.
		List<IParseNode> last = Arrays.asList(root.getChildren()).subList(root.getChildCount() - 4, root.getChildCount());
		// s is String from its literal, f is Foo from new Foo(), f.size() is Number from the
		// prototype function's return, and f.name is String from the this.name assignment.
		assertEquals(Arrays.asList("String"), typesOf(root, last.get(0), null));
		assertEquals(Arrays.asList("Foo"), typesOf(root, last.get(1), null));
		assertEquals(Arrays.asList("Number"), typesOf(root, last.get(2), null));
		assertEquals(Arrays.asList("String"), typesOf(root, last.get(3), null));
		// function details call visit(JSReturnNode) for each return statement
		JSAssistNodeTypeInferrer returns = new JSAssistNodeTypeInferrer(root.getGlobals(), null, null);
		// Child 2 is the prototype assignment, and its last child is the function expression whose
		// first return statement is visited directly.
		returns.visit(((JSFunctionNode) root.getChild(2).getLastChild()).getReturnNodes().get(0));
		assertEquals(Arrays.asList("Number"), returns.getTypeNames());

		String vue = "export default {\n data() { return { count: 0 }; },\n props: ['title'],\n methods: { inc() { this.count; } }\n}";
		root = parse(vue);
		// The caret sits just after "this.", 6 characters into this.count, and the processor is
		// again given caret minus one.
		int caret = vue.indexOf("this.count") + 6;
		LocationInfo info = new JSContentProcessor().getLocation(root, caret - 1);
		assertEquals(LocationType.IN_THIS, info.type);
		assertNotNull(ParseUtil.getVueInstance(info.activeNode));
		JSGetPropertyNode node = ParseUtil.getGetPropertyNode(info.activeNode, null);
		// Asks for the object types behind this inside the options object. Index 0 holds members
		// gathered from data, props and methods in that order, and index 1 is the Vue type.
		List<TypeElement> types = ParseUtil.getParentObjectTypes(null, null, info.activeNode, node, caret, true, "Vue");
		assertEquals("Vue", types.get(1).getName());
		List<String> names = new ArrayList<String>();
		for (PropertyElement property : types.get(0).getProperties()) {
			names.add(property.getName());
		}
		assertEquals(Arrays.asList("count", "title", "inc"), names);
	}

	@Test
	public void indexesProjectFilesAndInfersIndexedMembers() throws Exception {
		// All files are on disk before JSLanguage and the Project are created, and the index is
		// queried right after with no waiting.
		LanguageServer.appDataDir = tmp.newFolder("data").getAbsolutePath();
		File dir = tmp.newFolder("p");
		// The assertions find greet under the type lib/util.exports, that is the path relative to
		// the project folder without its extension.
		FileUtils.writeStringToFile(new File(dir, "lib/util.js"), "module.exports = { greet: function () { return 'hi'; } };", "UTF-8");
		// Declares a constructor with this and prototype members, a class, a window property, a
		// var and a Vue component registration, one global of each kind checked below.
		FileUtils.writeStringToFile(new File(dir, "lib/shapes.js"), "function Shape() { this.width = 1; }\n"
				+ "Shape.prototype.area = function () { return 2; };\nclass Circle { radius() { return 1; } }\n"
				+ "window.appName = 'demo';\nvar counter = 0;\nVue.component('my-item', { props: ['label'] });\n", "UTF-8");
		File main = new File(dir, "main.js");
		String source = "import util from './lib/util';\nvar sh = new Shape();\nutil.greet(); sh.area(); sh.width; counter;";
		FileUtils.writeStringToFile(main, source, "UTF-8");
		new JSLanguage();
		Project project = new Project(dir.getAbsolutePath());
		Index index = project.getIndex();
		JSIndexQueryHelper helper = JSIndexQueryHelper.createIndexHelper(project, null);

		List<String> globals = new ArrayList<String>();
		for (PropertyElement property : helper.getTypeMembers(index, Arrays.asList("Window"))) {
			globals.add(property.getName());
		}
		assertTrue(globals.toString(), globals.containsAll(Arrays.asList("Shape", "Circle", "appName", "counter")));
		// Shape has two members: width from the constructor and area from the prototype.
		assertEquals(2, helper.getTypeMembers(index, Arrays.asList("Shape")).size());
		assertEquals(1, helper.getTypeMembers(index, "Circle", "radius").size());
		assertEquals(1, helper.getTypeMembers(index, "lib/util.exports", "greet").size());
		// Components are collected for the main file's URI, although my-item is registered in
		// another file.
		Collection<String> components = helper.getVueComponents(index, main.toURI());
		assertTrue(components.toString(), components.contains("my-item"));

		JSParseRootNode root = parse(source);
		TextDocument document = new TextDocument(main);
		// Unlike typesOf, this inferrer gets the project and document, so names from other indexed
		// files resolve.
		JSAssistNodeTypeInferrer inferrer = new JSAssistNodeTypeInferrer(root.getGlobals(), project, document);
		IParseNode[] statements = root.getChildren();
		int n = statements.length;
		// The last four statements are util.greet(), sh.area(), sh.width and counter. For the
		// first one, two getFirstChild steps descend to the util identifier.
		assertEquals(Arrays.asList("lib/util.exports"), names(inferrer.getTypes(statements[n - 4].getFirstChild().getFirstChild())));
		// greet returns a string literal, area returns 2, width is assigned 1 and counter 0,
		// giving String and then three Numbers.
		assertEquals(Arrays.asList("String"), names(inferrer.getTypes(statements[n - 4])));
		assertEquals(Arrays.asList("Number"), names(inferrer.getTypes(statements[n - 3])));
		assertEquals(Arrays.asList("Number"), names(inferrer.getTypes(statements[n - 2])));
		assertEquals(Arrays.asList("Number"), names(inferrer.getTypes(statements[n - 1])));
	}

	private static List<String> names(List<TypeElement> types) {
		List<String> result = new ArrayList<String>();
		for (TypeElement type : types) {
			result.add(type.getName());
		}
		return result;
	}
}
