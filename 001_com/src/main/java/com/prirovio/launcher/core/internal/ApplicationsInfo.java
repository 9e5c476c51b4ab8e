package com.prirovio.launcher.core.internal;

import org.dom4j.Document;

/**
 * iOS设备上已安装的一个应用：包名及其信息文档。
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
