package com.prirovio.language.events;

/**
 * Editor event (workbench/onevent). Parsed by type first, then as the matching subclass.
 */
public class RPCEvent {
	/**
	 * FileOpen, FileClosed, Language or Plugin
	 */
	public String type;
}
