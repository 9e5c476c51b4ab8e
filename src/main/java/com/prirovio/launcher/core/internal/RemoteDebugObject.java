/*
 * Carries the fields of one debug target as plain strings filled through setters; only filePath,
 * title and appName can be read back from Java.
 */
package com.prirovio.launcher.core.internal;

/**
 * A remotely debuggable page on the phone (a target returned by Chrome DevTools or the iOS webkit
 * debug proxy).
 */
public class RemoteDebugObject {
	private String devtoolsFrontendUrl;
	private String uri;
	private String remoteFilePath;
	private String filePath;
	private String id;
	private String title;
	private String webSocketDebuggerUrl;
	private String pid;
	private String appName;

	public void setDevtoolsFrontendUrl(String devtoolsFrontendUrl) {
		this.devtoolsFrontendUrl = devtoolsFrontendUrl;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public void setRemoteFilePath(String remoteFilePath) {
		this.remoteFilePath = remoteFilePath;
	}

	/**
	 * Returns null until setFilePath runs; nothing here derives it from remoteFilePath or uri.
	 */
	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setWebSocketDebuggerUrl(String webSocketDebuggerUrl) {
		this.webSocketDebuggerUrl = webSocketDebuggerUrl;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}
}
