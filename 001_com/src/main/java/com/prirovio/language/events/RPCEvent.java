package com.prirovio.language.events;

/**
 * 编辑器事件（workbench/onevent）。先按 type 解析，再解析为对应的子类。
 */
public class RPCEvent {
	/**
	 * FileOpen、FileClosed、Language 或 Plugin
	 */
	public String type;
}
