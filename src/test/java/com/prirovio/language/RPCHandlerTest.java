/*
 * Drives RPCHandler with hand-built requests, serviceName holding the method and jsonBody a JSON
 * string, and checks status, the echoed request id and exact JSON replies. The single test depends
 * on its order: server/env sets the app data folder, a Language event registers the languages,
 * then support queries, folding and outline are checked for JS, HTML and CSS. The LanguageServer
 * statics set at the start are shared with anything else in the same JVM.
 */
package com.prirovio.language;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.prirovio.thrift.Request;
import com.prirovio.thrift.Response;

import java.io.File;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Passes requests to RPCHandler the way the thrift service calls it
 */
public class RPCHandlerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static Response call(String method, String body) throws Exception {
		Request request = new Request();
		// The uuid comes back as the response's requestId.
		request.uuid = "t1";
		request.serviceName = method;
		request.jsonBody = body;
		return new RPCHandler().execute(request);
	}

	@Test
	public void answersEnvAndLanguageQueries() throws Exception {
		LanguageServer.DEBUG = false;
		LanguageServer.installDir = tmp.newFolder("install").getAbsolutePath();
		File data = tmp.newFolder("data");

		Response env = call("server/env", new Gson().toJson(Collections.singletonMap("appData", data.getAbsolutePath())));
		assertEquals(200, env.status);
		assertEquals("t1", env.requestId);
		assertEquals(data.getAbsolutePath(), LanguageServer.appDataDir);

		// event handling registers the languages first
		assertEquals("{}", call("workbench/onevent", "{\"type\":\"Language\",\"language\":\"source.none\"}").jsonBody);

		Response js = call("textDocument/supportLanguage", "{\"scope\":\"source.js\"}");
		assertEquals(200, js.status);
		assertEquals("{\"support\":true}", js.jsonBody);
		assertEquals("{\"support\":false}", call("textDocument/supportLanguage", "{\"scope\":\"source.none\"}").jsonBody);
		assertEquals("{\"support\":true}", call("textDocument/supportOutline", "{\"scope\":\"source.css\"}").jsonBody);
		assertEquals("{\"support\":true}", call("textDocument/supportOutline", "{\"scope\":\"text.html.basic\"}").jsonBody);
		assertEquals("{\"support\":false}", call("textDocument/supportOutline", "{\"scope\":\"\"}").jsonBody);

		// folding and outline: one each for js, html and css
		assertEquals("[{\"startline\":0,\"endline\":2}]",
				call("textDocument/foldStruct", body("source.js", "function a(x) {\n  return x;\n}")).jsonBody);
		assertEquals("[{\"startline\":0,\"endline\":3,\"children\":[{\"startline\":1,\"endline\":2}]}]",
				call("textDocument/foldStruct", body("text.html.basic", "<div>\n<p>\n</p>\n</div>")).jsonBody);
		assertEquals("[{\"startline\":0,\"endline\":2}]",
				call("textDocument/foldStruct", body("source.css", ".a {\n color: red;\n}")).jsonBody);
		// The name a sits at offset 9, after the nine characters of "function ", and range_end 26
		// is the last character of the 27-character text, so the end is inclusive.
		assertTrue(call("textDocument/outline", body("source.js", "function a(x) { return x; }")).jsonBody
				.startsWith("[{\"name\":\"a\",\"startoffset\":9,\"endoffset\":9,\"range_start\":0,\"range_end\":26,\"type\":\"FUNCTION\""));
		assertTrue(call("textDocument/outline", body("text.html.basic", "<div id=\"m\"><p>x</p></div>")).jsonBody
				.startsWith("[{\"name\":\"div#m\""));
		assertTrue(call("textDocument/outline", body("source.css", ".a { color: red; }")).jsonBody
				.startsWith("[{\"name\":\".a\",\"startoffset\":0,\"endoffset\":1"));
	}

	/**
	 * Gson escapes contents so newlines and quotes stay valid JSON, while scope is pasted in raw
	 * and must need no escaping.
	 */
	private static String body(String scope, String contents) {
		return "{\"scope\":\"" + scope + "\",\"filePath\":\"/tmp/x\",\"contents\":" + new Gson().toJson(contents) + "}";
	}
}
