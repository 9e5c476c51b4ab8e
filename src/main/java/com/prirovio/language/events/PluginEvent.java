package com.prirovio.language.events;

/**
 * Plugin installed (operator 1) or uninstalled (operator -1)
 */
public class PluginEvent extends RPCEvent {
	public String plugin;
	public int operator;
}
