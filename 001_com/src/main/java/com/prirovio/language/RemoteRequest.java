package com.prirovio.language;

/**
 * fastapp/fetchurls 的请求体
 */
public class RemoteRequest {
	public String projectPath;
}
