package com.prirovio.language;

/**
 * Request body of fastapp/fetchurls
 */
public class RemoteRequest {
	public String projectPath;
}
