/*
 * Starts typescript-language-server as a node child process over stdio, pointing it at the
 * tsserver in a sibling plugin folder. The language counts as installed only when both plugin
 * folders exist.
 */
package com.prirovio.language;

import java.io.File;

public class TSLspLanguage extends CommonLspLanguage {
	private static final String TS_SERVER_PLUGIN = "typescript-server";
	private static final String TS_PLUGIN = "typescript";
	
	public TSLspLanguage(String langId) {
		super(langId);
	}
	
	@Override
	protected void checkInstalled() {
		String pluginPath = getPluginPath();
		File tsServerPlugin = new File(pluginPath,TS_SERVER_PLUGIN);
		File tsPlugin = new File(pluginPath,TS_PLUGIN);
		setInstalled(tsServerPlugin.exists() && tsPlugin.exists());
	}

	@Override
	protected Transport getTransport() throws Exception {
		String pluginPath = getPluginPath();
		// Normally uses the bundled node. DEBUG switches to the node.path property and verbose
		// tsserver logging.
		String nodepath = pluginPath+"/node/node";
		if (LanguageServer.DEBUG) {
			nodepath = Workbench.getPropertity("node.path");
		}
		String logLevel = "terse";
		if (LanguageServer.DEBUG) {
			logLevel = "verbose";
		}
		// The tsserver log is written into appDataDir, which the server/env request can set.
		ProcessBuilder process = new ProcessBuilder(nodepath,pluginPath+"/"+TS_SERVER_PLUGIN+"/node_modules/typescript-language-server/lib/cli.js","--stdio","--tsserver-path",pluginPath+"/"+TS_PLUGIN+"/lib/tsserver.js","--tsserver-log-file",LanguageServer.appDataDir +"/tsserver.log","--tsserver-log-verbosity",logLevel);
		Process serverMain = process.start();
		Transport trans = new Transport();
		trans.input = serverMain.getInputStream();
		trans.output = serverMain.getOutputStream();
		return trans;
	}
}
