package com.prirovio.launcher.core.internal;

import org.dom4j.Document;

/**
 * An app installed on an iOS device: its bundle id and info document.
 */
public class ApplicationsInfo {
	private String cFBundleIdentifier;
	private Document appDoc;

	public String getCFBundleIdentifier() {
		return cFBundleIdentifier;
	}

	public void setCFBundleIdentifier(String cFBundleIdentifier) {
		this.cFBundleIdentifier = cFBundleIdentifier;
	}

	public void setAppDoc(Document appDoc) {
		this.appDoc = appDoc;
	}
}
