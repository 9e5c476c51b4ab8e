/*
 * Reads back a project's stored JavaScript index and stores one file's index contents.
 */
package com.prirovio.index.service;

import java.net.URI;

public interface ILocalIndexService {

	byte[] loadJavaScriptIndex(URI projectURI);

	void submitJavaScript(IndexRequest request, byte[] contents);
}
