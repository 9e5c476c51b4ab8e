package com.prirovio.language.events;

/**
 * 插件安装（operator 为 1）或卸载（operator 为 -1）
 */
public class PluginEvent extends RPCEvent {
	public String plugin;
	public int operator;
}
