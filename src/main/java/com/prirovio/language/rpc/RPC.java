/*
 * Creates message connections, and holds a main method that starts a child process and times ten
 * requests sent over the connection.
 */
package com.prirovio.language.rpc;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;

public class RPC
{
	public static IMsgConnection createMessageConnection(final StdIO stdio, boolean isLine)
	{
		return new JSONRPCMsgConnection(stdio);
	}

	public static void main(String[] args) throws IOException
	{
		StdIO stdio = new StdIO(
				"/Applications/HBuilderX-alpha.app/Contents/HBuilderX/plugins/node/node",
				"/Users/devuser/Documents/HBuilderProjects/node-ls/out/index.js",
				"--pid",
				"4679"
				);
		IMsgConnection conn = RPC.createMessageConnection(stdio, true);
		// The handler is registered before listen so that no diagnostics notification is dropped
		// as unsupported.
		conn.onNotify("textDocument/publishDiagnostics", new IRPCHandler()
		{

			@Override
			public Object handle(Object params)
			{
				System.out.println(params);
				return null;
			}
		});
		conn.listen();

		for (int i = 0; i < 10; i++)
		{
			Map<String, String> params = new HashMap<>();
			params.put("url", "test.js");
			// If reading the file fails, the stack trace is printed and the request is still sent
			// without "contents".
			try
			{
				params.put("contents",
						FileUtils.readFileToString(new File(
								"/Users/devuser/workspace/Github/HBuilderX_Demo/testHBuilder/js/ext/ext-all-dev.js")));
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			long start = System.currentTimeMillis();
			ResponseMessageFuture result = conn.request("textDocument/applySnippet", params);
			// get(5) waits at most 5 milliseconds, so the printed time is mostly the time request
			// spends serializing and writing the file contents.
			result.get(5);

			long end = System.currentTimeMillis();
			System.out.println("耗时：" + (end - start));
		}

	}

}
