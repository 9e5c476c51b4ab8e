/*
 * Exercises the JS index end to end. Doc comments are parsed into a description, typed parameter
 * tags and a return tag. A project folder is indexed and queried for members of the Window type,
 * and cached index data is dropped from memory and read back. Bundled core metadata is loaded and
 * queried, and framework libraries are added and removed through RPC requests. Both tests that
 * write index data point LanguageServer.appDataDir at a fresh temporary folder first, and the
 * cacher and IndexManager are shared instances, so each step sees what earlier steps stored.
 */
package com.talralin.editor.js.contentassist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talralin.editor.js.JSMetadataLoader;
import com.talralin.editor.js.contentassist.index.JSIndexCacher;
import com.talralin.editor.js.contentassist.model.FunctionElement;
import com.talralin.editor.js.contentassist.model.PropertyElement;
import com.talralin.editor.js.sdoc.model.DocumentationBlock;
import com.talralin.editor.js.sdoc.model.Tag;
import com.talralin.editor.js.sdoc.model.TagType;
import com.talralin.editor.js.sdoc.model.Usage;
import com.talralin.index.core.Index;
import com.talralin.index.core.IndexManager;
import com.prirovio.language.LanguageServer;
import com.prirovio.language.Project;
import com.prirovio.language.RPCHandler;
import com.prirovio.language.js.JSLanguage;
import com.prirovio.thrift.Request;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * JS index: indexing and querying project files, doc comments, core metadata, adding and removing
 * framework libraries, saving and reading back the cache.
 */
public class JSIndexTest {

	/**
	 * Gives each test its own temporary root, so the data and project folders made below never
	 * collide between tests.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * One documented function: the block has a description line, a Number parameter a, an optional
	 * parameter b typed Number or String, and a Number return. The first test parses the block
	 * alone and then indexes the whole string as lib/a.js.
	 */
	private static final String SOURCE = "/**\n * 两数相加\n * @param {Number} a 第一个数\n * @param {Number|String} [b]\n * @return {Number}\n */\n"
			+ "function add(a, b) { return a + b; }\n";

	@Test
	public void indexesProjectFilesAndReadsDocComments() throws Exception {
		DocumentationBlock block = DocumentationBlock.parse(SOURCE.substring(0, SOURCE.indexOf("*/") + 2), 0);
		assertEquals("两数相加", block.getText());
		// Index 1 is the second @param tag, b; its two types keep their written order, and the
		// bracketed name yields Usage.OPTIONAL.
		Tag b = block.getTags(TagType.PARAM).get(1);
		assertEquals(Arrays.asList("b", "Number", "String", Usage.OPTIONAL), Arrays.asList(b.getName(), b.getTypes().get(0).getName(),
				b.getTypes().get(1).getName(), b.getUsage()));
		assertEquals("Number", block.getTags(TagType.RETURN).get(0).getTypes().get(0).getName());

		LanguageServer.appDataDir = tmp.newFolder("data").getAbsolutePath();
		File dir = tmp.newFolder("p");
		FileUtils.writeStringToFile(new File(dir, "lib/a.js"), SOURCE, "UTF-8");
		// Created only for its side effects; the instance itself is discarded.
		new JSLanguage();
		Project project = new Project(dir.getAbsolutePath());
		Index index = IndexManager.instance().getIndex(project.getURI());
		assertTrue(IndexManager.instance().isExistsUri(project.getURI()));

		JSIndexQueryHelper helper = JSIndexQueryHelper.createIndexHelper(project, null);
		// Top-level functions of a plain script are expected as members of the Window type, so add
		// is found by type Window and name add.
		Collection<PropertyElement> members = helper.getTypeMembers(index, "Window", "add");
		assertEquals(1, members.size());
		FunctionElement add = (FunctionElement) members.iterator().next();
		assertEquals("两数相加", add.getDescription());
		// Parameter and return types come from the doc tags, so a's type list is the single Number
		// from its @param.
		assertEquals(Arrays.asList("Number"), add.getParameters().get(0).getTypes());
		assertEquals(Arrays.asList("Number"), add.getReturnTypeNames());
		assertEquals(1, helper.getTypes(index, "Window", false).size());

		// what indexing submits to the local index service and what saveALL writes can both be read
		// back after memory is cleared
		String file = new File(dir, "lib/a.js").toURI().toString();
		// Pass 0 checks data present before any saveALL, and pass 1 checks what the saveALL at the
		// end of pass 0 wrote. Removing the entry keyed by the root string forces each check to
		// reload.
		for (int save = 0; save < 2; save++) {
			JSIndexCacher.getInstance().getCacher().remove(index.getRoot().toString());
			assertTrue(JSIndexCacher.getInstance().hasFileIndex(index, file));
			assertEquals(1, helper.getTypeMembers(index, "Window", "add").size());
			JSIndexCacher.getInstance().saveALL();
		}
		// removeCache drops only this file's entry, after which hasFileIndex reports false for it.
		JSIndexCacher.getInstance().removeCache(index, file);
		assertFalse(JSIndexCacher.getInstance().hasFileIndex(index, file));
	}

	@Test
	public void loadsCoreMetadata() throws Exception {
		JSMetadataLoader loader = new JSMetadataLoader();
		// schedule starts the loader and join waits for it, so the metadata:/js cache is checked
		// only after loading has finished.
		loader.schedule();
		loader.join();
		assertTrue(JSIndexCacher.getInstance().isExistCache("metadata:/js"));
		JSIndexQueryHelper helper = JSIndexQueryHelper.createIndexHelper(new Project(tmp.getRoot().getAbsolutePath()), null);
		// Ancestors come back nearest first, Node before Object.
		assertEquals(Arrays.asList("Node", "Object"), helper.getTypeAncestorNames(null, "HTMLElement"));
		PropertyElement alert = helper.getGlobals(null, null, "a.js", "Window", "alert").iterator().next();
		assertEquals("url", alert.getUserAgents().get(0).getPlatform());
		assertTrue(helper.getCoreGlobals(null, "a.js").stream().anyMatch(p -> "document".equals(p.getName())));
		// quick app metadata only for quick app projects
		assertFalse(helper.getCoreGlobals(null, "a.js").stream().anyMatch(p -> "router".equals(p.getName())));
		// A second Project on the same folder gets NATURE_QUICKAPP, and router appears among core
		// globals only when that project is passed.
		Project quickApp = new Project(tmp.getRoot().getAbsolutePath());
		quickApp.addNature(Project.NATURE_QUICKAPP);
		assertTrue(JSIndexQueryHelper.createIndexHelper(quickApp, null).getCoreGlobals(quickApp, "a.js").stream()
				.anyMatch(p -> "router".equals(p.getName())));
	}

	@Test
	public void addsAndRemovesFrameworkLibraries() throws Exception {
		LanguageServer.DEBUG = false;
		// The relative stubs/install path resolves against the working directory, so the test must
		// run from the project root.
		LanguageServer.installDir = new File("stubs/install").getAbsolutePath();
		LanguageServer.appDataDir = tmp.newFolder("data").getAbsolutePath();
		File dir = tmp.newFolder("vp");
		call("workbench/onevent", "{\"type\":\"Language\",\"language\":\"source.none\"}");
		// Holds the JSON object without its closing brace, so each call appends its own fields and
		// the brace.
		String project = "{\"projectPath\":\"" + dir.getAbsolutePath() + "\"";

		String libraries = call("project/libraries", project + "}");
		assertTrue(libraries, libraries.contains("\"vue.2.x\"") && libraries.contains("\"vuerouter.3.x\""));

		call("project/addlibraries", project + ",\"libraries\":[\"vue.2.x\",\"vuerouter.3.x\"]}");
		Index index = new Project(dir.getAbsolutePath()).getIndex();
		String vue = new File(LanguageServer.getPredefinedLibrariesPath(), "vue.2.x.sdocml").toURI().toString();
		// Libraries are indexed in the background, so this polls up to 100 times at 50 ms, about
		// five seconds, until the vue file's index appears. If it never appears, the loop ends
		// quietly and the assertions below fail instead.
		for (int i = 0; i < 100 && !JSIndexCacher.getInstance().hasFileIndex(index, vue); i++) {
			Thread.sleep(50);
		}
		JSIndexQueryHelper helper = JSIndexQueryHelper.createIndexHelper(new Project(dir.getAbsolutePath()), null);
		assertEquals(Arrays.asList("Vuex.Store"), helper.getTypeMembers(index, "Vue", "$store").iterator().next().getTypeNames());
		// Route comes from the second library, which may be indexed later, so it gets its own wait
		// loop.
		for (int i = 0; i < 100 && helper.getTypes(index, "Route", true).isEmpty(); i++) {
			Thread.sleep(50);
		}
		assertTrue(helper.getTypeProperties(index, "Route").stream().anyMatch(p -> "params".equals(p.getName())));

		// Removing only vue.2.x drops its file index and the Vue members it added at once, with no
		// wait needed.
		call("project/removelibraries", project + ",\"libraries\":[\"vue.2.x\"]}");
		assertFalse(JSIndexCacher.getInstance().hasFileIndex(index, vue));
		assertTrue(helper.getTypeMembers(index, "Vue", "$store").isEmpty());
	}

	/**
	 * Sends a request straight to RPCHandler with method as the service name and a fixed uuid, and
	 * returns only the JSON body of the reply.
	 */
	private static String call(String method, String body) throws Exception {
		Request request = new Request();
		request.uuid = "t1";
		request.serviceName = method;
		request.jsonBody = body;
		return new RPCHandler().execute(request).jsonBody;
	}
}
