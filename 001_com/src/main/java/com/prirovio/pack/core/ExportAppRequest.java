package com.prirovio.pack.core;

/**
 * package/export 请求体 (Gson 按字段名读取)
 */
public class ExportAppRequest {
	/** 导出目录 */
	public String exportCodeDir;
	public boolean needConfusion;
	public String nodePath;
	public String appid;
	public String project;
	public String nature;
	public String compilePath;
}
