/*
 * Event payload naming the project and the file that was closed.
 */
package com.prirovio.language.events;

public class FileClosedEvent extends RPCEvent {
	public String projectPath;
	public String filePath;
}
