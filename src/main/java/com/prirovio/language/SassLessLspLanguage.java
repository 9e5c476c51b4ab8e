/*
 * Runs the CSS language server script under the plugin path with the node binary from the
 * node.path property, talking over stdio. It always reports itself installed.
 */
package com.prirovio.language;

public class SassLessLspLanguage extends CommonLspLanguage {

	/**
	 * Holds the last started process so unInstall can destroy it. Each getTransport call
	 * overwrites it.
	 */
	private Process serverMain = null;

	public SassLessLspLanguage(String langId) {
		super(langId);
	}
    
	@Override
	protected void checkInstalled() {
		setInstalled(true);
	}

	@Override
	protected Transport getTransport() throws Exception {
		String pluginPath = getPluginPath();
		String nodepath = Workbench.getPropertity("node.path");
		ProcessBuilder process = new ProcessBuilder(nodepath,pluginPath+"/css-language-features/server/dist/cssServerMain.js","--stdio");
		serverMain = process.start();
		Transport trans = new Transport();
		trans.input = serverMain.getInputStream();
		trans.output = serverMain.getOutputStream();
		return trans;
	}
	

	@Override
	public void unInstall() {
		super.unInstall();
		if(serverMain != null) {
			serverMain.destroy();
		}
	}
}
