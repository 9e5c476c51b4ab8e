/*
 * Starts the node helper with the bundled node binary and the node-ls script over StdIO, waits for
 * its start notification, then sends a location-type request and an outline request for one small
 * Scss document over the same connection. No request is sent until the start notification has
 * arrived, and the connection is closed in a finally block whatever the assertions do.
 */
package com.prirovio.language.css;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.prirovio.language.rpc.IMsgConnection;
import com.prirovio.language.rpc.RPC;
import com.prirovio.language.rpc.StdIO;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * Starts the node helper process under stubs/install as LanguageServer does (its folder needs npm
 * ci run first), and checks the Less/Scss location types and outline replies.
 */
public class NodeHelperTest
{
	@Test
	public void answersLocationTypeAndOutline() throws Exception
	{
		String plugins = new File("stubs/install/plugins").getAbsolutePath();
		IMsgConnection conn = RPC.createMessageConnection(
				new StdIO(plugins + "/node/node", plugins + "/ls/node-ls/out/index.js"), true);
		CountDownLatch started = new CountDownLatch(1);
		// The handler is registered before listen so the start notification cannot arrive with
		// nobody to count the latch down.
		conn.onNotify("NodeLanguageServerStarted", params -> {
			started.countDown();
			return null;
		});
		conn.listen();
		try
		{
			assertTrue(started.await(30, TimeUnit.SECONDS));
			String scss = "$main: red;\n.nav {\n  color: $m\n}\n";
			Map<String, String> params = new HashMap<>();
			params.put("scope", "source.css.scss");
			params.put("contents", scss);
			params.put("uri", "/p/a.scss");
			// "$main: red;\n" is 12 characters and ".nav {\n" is 7, so "$m" starts at 28 and the
			// offset is 30, right after "$m".
			params.put("offset", String.valueOf(scss.indexOf("$m\n") + 2));
			params.put("line", "2");
			params.put("character", "11");
			JsonObject loc = JsonParser.parseString(
					conn.request("textDocument/getLocationType", params).get(10000).getResult().toString())
					.getAsJsonObject();
			assertEquals("INSIDE_VALUE", loc.get("type").getAsString());
			assertEquals("[\"$main\"]", loc.get("variables").toString());
			// The range to replace starts at character 9, where "$m" begins, so a chosen variable
			// replaces the typed part.
			assertEquals(9, loc.getAsJsonObject("replaceRange").getAsJsonObject("start").get("character").getAsInt());

			// The same map is reused, so the outline request also carries the scope, contents and
			// uri sent before.
			params.put("startOffset", "0");
			LessScssOutLine[] outline = new Gson().fromJson(
					conn.request("textDocument/outline", params).get(10000).getResult().toString(),
					LessScssOutLine[].class);
			assertEquals(2, outline.length);
			assertEquals("$main", outline[0].name);
			assertEquals(13, outline[0].kind);
			assertEquals(".nav", outline[1].name);
			assertEquals(3, outline[1].range.end.line);
			assertEquals("color", outline[1].children.get(0).name);
		}
		finally
		{
			conn.close();
		}
	}
}
