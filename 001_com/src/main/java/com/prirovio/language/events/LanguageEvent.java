package com.prirovio.language.events;

/**
 * 请求启动某一语言（如 source.ts）的语言服务
 */
public class LanguageEvent extends RPCEvent {
	public String language;
}
