/*
 * Runs server-level features against a real install folder and real helper processes: the
 * TypeScript language server over LSP, Emmet expansion, file open and close events with their
 * indexes, and the Main process driven over its stdin and stdout. Most tests call RPCHandler
 * directly after useInstall points the shared LanguageServer statics at an install and a data
 * folder, so each test sets them first. Several steps finish in the background, so tests poll with
 * short sleeps and a bounded number of tries before asserting. The pipe test instead launches Main
 * as a child JVM and reads its output on its own thread.
 */
package com.prirovio.language;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.prirovio.language.js.JSLanguage;
import com.prirovio.thrift.Request;
import com.prirovio.thrift.Response;
import com.talralin.index.core.IndexManager;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Server-level jobs: TypeScript over LSP, Emmet, editor events, pipe transport and close. Uses
 * stubs/install as the install folder; its typescript-server and emmet folders need npm ci run
 * first.
 */
public class ServerJobsTest {

	/**
	 * Resolved against the working directory, so the tests must run from the folder holding stubs.
	 */
	private static final String INSTALL = new File("stubs/install").getAbsolutePath();

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static Response call(String method, Map<String, Object> body) throws Exception {
		Request request = new Request();
		request.uuid = "t1";
		request.serviceName = method;
		request.jsonBody = new Gson().toJson(body);
		return new RPCHandler().execute(request);
	}

	/**
	 * Takes arguments as key, value pairs; an odd count fails with an index error and a non-String
	 * key with a ClassCastException.
	 */
	private static Map<String, Object> map(Object... keyValues) {
		Map<String, Object> map = new HashMap<String, Object>();
		for (int i = 0; i < keyValues.length; i += 2) {
			map.put((String) keyValues[i], keyValues[i + 1]);
		}
		return map;
	}

	/**
	 * Sets appDataDir directly instead of sending server/env, so requests can be made at once.
	 */
	private static void useInstall(String installDir, File data) {
		LanguageServer.DEBUG = false;
		LanguageServer.installDir = installDir;
		LanguageServer.appDataDir = data.getAbsolutePath();
	}

	@Test
	public void typeScriptThroughLsp() throws Exception {
		useInstall(INSTALL, tmp.newFolder("data"));
		File project = tmp.newFolder("ts");
		File lib = new File(project, "lib.ts");
		Files.write(lib.toPath(), "export function greet(name: string): string {\n\treturn name;\n}\n".getBytes());
		String main = "import { greet } from './lib';\nconst s = 'x';\ns.toUpp\ngreet(s);\n";
		File mainFile = new File(project, "main.ts");
		Files.write(mainFile.toPath(), main.getBytes());

		// installing the plug-in (not installed at startup) and a language event both start the
		// server
		call("workbench/onevent", map("type", "Plugin", "plugin", "typescript-server", "operator", 1));
		call("workbench/onevent", map("type", "Language", "language", "source.ts"));
		// Polls up to 300 times, 100 ms apart, about 30 seconds, until the events have swapped in
		// the LSP-backed language.
		for (int i = 0; i < 300 && !(LanguageServer.getLanguage("source.ts") instanceof TSLspLanguage); i++) {
			Thread.sleep(100);
		}
		assertTrue(LanguageServer.getLanguage("source.ts") instanceof TSLspLanguage);

		Map<String, Object> req = map("scope", "source.ts", "contents", main, "filePath", mainFile.getAbsolutePath(),
				"projectPath", project.getAbsolutePath(), "prefix", "toUpp", "offset", main.indexOf("toUpp") + 5,
				"px2remProportion", "16", "px2upxProportion", "1");
		// The offset is just past toUpp, its index plus its 5 letters, so completion is asked on
		// the members of the string s.
		Response completion = call("textDocument/completion", req);
		assertEquals(200, completion.status);
		assertTrue(completion.jsonBody, completion.jsonBody.contains("\"displayName\":\"toUpperCase\""));

		// One character into greet(s), inside the call name; the other fields of req are reused.
		req.put("offset", main.indexOf("greet(s)") + 1);
		Response definition = call("textDocument/gotoDefinition", req);
		JsonObject def = JsonParser.parseString(definition.jsonBody).getAsJsonArray().get(0).getAsJsonObject();
		assertEquals(lib.getAbsolutePath(), def.get("filePath").getAsString());
		// The returned offsets bound the word greet in lib.ts, start inclusive and end exclusive
		// as substring uses them.
		assertEquals("greet", new String(Files.readAllBytes(lib.toPath())).substring(
				def.get("targetStartOffset").getAsInt(), def.get("targetEndOffset").getAsInt()));

		// signature help on a function without parameters still gives its return type
		String now = "function now(): number {\n\treturn 1;\n}\nnow(";
		// The offset equals the text length, so the caret is right after "now(".
		Response detail = call("textDocument/jsfuncdetail", map("scope", "source.ts", "contents", now, "filePath",
				new File(project, "now.ts").getAbsolutePath(), "projectPath", project.getAbsolutePath(), "offset", now.length()));
		assertEquals(JsonParser.parseString("{\"returnTypes\":\" number\",\"parametersInfo\":[]}"),
				JsonParser.parseString(detail.jsonBody).getAsJsonObject().getAsJsonArray("funcdetail").get(0));

		// uninstalling the plug-in: the server exits and source.ts goes back to the JS language
		ProcessHandle server = ProcessHandle.current().descendants()
				.filter(p -> p.info().commandLine().orElse("").contains("typescript-language-server")).findFirst().get();
		call("workbench/onevent", map("type", "Plugin", "plugin", "typescript-server", "operator", -1));
		assertTrue(LanguageServer.getLanguage("source.ts") instanceof JSLanguage);
		// get throws a TimeoutException if the server has not exited within 10 seconds.
		server.onExit().get(10, TimeUnit.SECONDS);
	}

	@Test
	public void emmetExpandsAbbreviations() throws Exception {
		useInstall(INSTALL, tmp.newFolder("data"));
		Response ul = call("textDocument/emmet", map("abbreviation", "ul>li.item*2"));
		assertEquals(200, ul.status);
		assertEquals("<ul>\n\t<li class=\"item\"></li>\n\t<li class=\"item\"></li>\n</ul>",
				JsonParser.parseString(ul.jsonBody).getAsJsonObject().get("expanded").getAsString());

		// takes the abbreviation before the caret; the reply gives the replaced range
		JsonObject inText = JsonParser.parseString(call("textDocument/emmet",
				map("text", "<div>\n  p.x\n</div>", "caret", 11, "syntax", "html")).jsonBody).getAsJsonObject();
		// p.x starts at 8, after "<div>", the newline and two spaces, and ends at the caret 11, so
		// 8 to 11 is the range to replace.
		assertEquals("<p class=\"x\"></p>", inText.get("expanded").getAsString());
		assertEquals(8, inText.get("start").getAsInt());
		assertEquals(11, inText.get("end").getAsInt());
		assertEquals("margin: 10px;", JsonParser.parseString(call("textDocument/emmet",
				map("abbreviation", "m10", "syntax", "css")).jsonBody).getAsJsonObject().get("expanded").getAsString());

		// An empty abbreviation still gives status 200, but with a null body.
		Response empty = call("textDocument/emmet", map("abbreviation", ""));
		assertEquals(200, empty.status);
		assertNull(empty.jsonBody);
	}

	@Test
	public void emmetOnTextItCannotExpand() throws Exception {
		useInstall(INSTALL, tmp.newFolder("data"));
		// System.err is captured to check that the refusal is not logged as an exception, and the
		// finally block restores it even when the assertion fails.
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		PrintStream err = System.err;
		System.setErr(new PrintStream(log, true));
		try {
			// the caret right after "</": the engine refuses it, so nothing is expanded
			assertNull(call("textDocument/emmet", map("text", "<p>Hi</", "caret", 7, "syntax", "html")).jsonBody);
		} finally {
			System.setErr(err);
		}
		assertFalse(log.toString(), log.toString().contains("Exception"));
	}

	@Test
	public void fileEvents() throws Exception {
		File install = tmp.newFolder("install");
		// Library files the FileOpen event reads from the install; their names, in this order, are
		// what Project.libraries() must return for this project with its .vue file.
		File libraries = new File(install, "plugins/ls/data/javascript/libraries");
		libraries.mkdirs();
		for (String lib : new String[] { "vue.2.x", "vuex.3.x", "vuerouter.3.x" }) {
			Files.write(new File(libraries, lib + ".sdocml").toPath(), "<javascript/>".getBytes());
		}
		useInstall(install.getAbsolutePath(), tmp.newFolder("data"));
		File project = tmp.newFolder("vue");
		File page = new File(project, "App.vue");
		Files.write(page.toPath(), "<template><div></div></template>\n".getBytes());

		call("workbench/onevent", map("type", "FileOpen", "projectPath", project.getAbsolutePath(), "filePath",
				page.getAbsolutePath()));
		assertEquals(Arrays.asList("vue.2.x", "vuex.3.x", "vuerouter.3.x"),
				Arrays.asList(new Project(project.getAbsolutePath()).libraries()));
		// Indexing runs in the background; polls up to 100 times, 50 ms apart.
		for (int i = 0; i < 100 && !IndexManager.instance().isExistsUri(project.toURI()); i++) {
			Thread.sleep(50);
		}
		assertTrue(IndexManager.instance().isExistsUri(project.toURI()));

		// once a file outside any project is closed, its own index is dropped
		File outside = tmp.newFile("alone.js");
		// Asking for the index of the lone file's external project creates it, so the close event
		// has an index to drop.
		IndexManager.instance().getIndex(ExternalFileProjects.get(outside.toURI()).getURI());
		assertTrue(IndexManager.instance().isExistsUri(outside.toURI()));
		call("workbench/onevent", map("type", "FileClosed", "projectPath", "", "filePath", outside.getAbsolutePath()));
		assertFalse(IndexManager.instance().isExistsUri(outside.toURI()));
	}

	@Test
	public void pipeTransportAnswersAndCloses() throws Exception {
		File data = tmp.newFolder("data");
		File adbState = tmp.newFolder("adb");
		String java = System.getProperty("java.home") + "/bin/java";
		// -pid passes this JVM's process id, and -debug true makes the server ask the host for the
		// plug-in folder, which the reader thread answers.
		ProcessBuilder builder = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
				"com.prirovio.language.Main", "-pid", String.valueOf(ProcessHandle.current().pid()), "-data",
				data.getAbsolutePath(), "-installDir", INSTALL, "-debug", "true");
		builder.environment().put("ADB_STANDIN_STATE", adbState.getAbsolutePath());
		// stderr is discarded so the child cannot block on a full pipe; only stdout is read.
		Process server = builder.redirectError(ProcessBuilder.Redirect.DISCARD).start();
		try {
			BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream(), StandardCharsets.UTF_8));
			PrintStream in = new PrintStream(server.getOutputStream(), true, "UTF-8");
			// in debug mode the plug-in folder is asked of the host: request lines from the server
			// are answered here, other lines are left for the assertions
			BlockingQueue<String> lines = new LinkedBlockingQueue<String>();
			// The thread ends when stdout closes, and exceptions end it without reporting.
			new Thread(() -> {
				try {
					for (String line; (line = out.readLine()) != null;) {
						if (line.contains("\"method\":\"workbench/propertity\"")) {
							// substring(4, length - 1) strips the four characters "ipc[" and the
							// final "]", leaving the JSON object.
							String id = JsonParser.parseString(line.substring(4, line.length() - 1)).getAsJsonObject()
									.getAsJsonObject("request").get("id").getAsString();
							// Answers with the same id and the install's plugins folder, written
							// without the ipc wrapper.
							in.println("{\"response\":{\"id\":\"" + id + "\",\"status\":\"200\",\"body\":{\"value\":\"" + INSTALL + "/plugins\"}}}");
						} else {
							lines.add(line);
						}
					}
				} catch (Exception e) {
				}
			}).start();
			// The first two lines must be the boot line and the started event, each within 10
			// seconds.
			assertTrue(lines.poll(10, TimeUnit.SECONDS).startsWith("BOOT_ARGS:"));
			assertEquals("ipc[{\"event\":{\"type\":\"StartedEvent\"}}]", lines.poll(10, TimeUnit.SECONDS));

			// a numeric caret, read as a Double through the Map, is written back to the request
			// body as an integer
			in.println("ipc[{\"request\":{\"id\":\"7\",\"method\":\"textDocument/emmet\",\"body\":{\"abbreviation\":\"p\",\"caret\":0}}}]");
			assertEquals("ipc[{\"response\":{\"id\":\"7\",\"body\":{\"expanded\":\"\\u003cp\\u003e\\u003c/p\\u003e\",\"start\":0,\"end\":1}}}]",
					lines.poll(10, TimeUnit.SECONDS));

			// close gets no reply, and the process then ends
			in.println("{\"request\":{\"id\":\"8\",\"method\":\"server/close\",\"body\":{}}}");
			// waitFor gives false if the process is still running after 10 seconds.
			assertTrue(server.waitFor(10, TimeUnit.SECONDS));
			assertEquals(0, server.exitValue());
			// Nothing else may have been printed, not even a reply to the close.
			assertTrue(lines.isEmpty());
		} finally {
			// Kills the child on every path; after a normal exit this does nothing.
			server.destroyForcibly();
		}
	}
}
