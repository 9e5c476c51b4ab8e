package com.prirovio.language;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.prirovio.thrift.Request;
import com.prirovio.thrift.Response;

import java.io.File;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * 按 thrift 服务的调用方式把请求交给 RPCHandler
 */
public class RPCHandlerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static Response call(String method, String body) throws Exception {
		Request request = new Request();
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

		// 事件处理先登记各语言
		assertEquals("{}", call("workbench/onevent", "{\"type\":\"Language\",\"language\":\"source.none\"}").jsonBody);

		Response js = call("textDocument/supportLanguage", "{\"scope\":\"source.js\"}");
		assertEquals(200, js.status);
		assertEquals("{\"support\":true}", js.jsonBody);
		assertEquals("{\"support\":false}", call("textDocument/supportLanguage", "{\"scope\":\"source.none\"}").jsonBody);
		assertEquals("{\"support\":true}", call("textDocument/supportOutline", "{\"scope\":\"source.css\"}").jsonBody);
		assertEquals("{\"support\":true}", call("textDocument/supportOutline", "{\"scope\":\"text.html.basic\"}").jsonBody);
		assertEquals("{\"support\":false}", call("textDocument/supportOutline", "{\"scope\":\"\"}").jsonBody);
	}
}
