package com.prirovio.language;

/**
 * server/env 的请求体
 */
public class Environment {
	/**
	 * 数据目录，仅当目录存在时生效
	 */
	public String appData;
}
