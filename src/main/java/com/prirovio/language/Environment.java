package com.prirovio.language;

/**
 * Request body of server/env
 */
public class Environment {
	/**
	 * Data directory, used only when the directory exists
	 */
	public String appData;
}
