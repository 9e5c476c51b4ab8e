/*
 * Event payload naming the project and the file that was opened.
 */
package com.prirovio.language.events;

public class FileOpenEvent extends RPCEvent {
	public String projectPath;
	public String filePath;
}
