package com.prirovio.pack.core;

/**
 * package/export request body (read by Gson by field name)
 */
public class ExportAppRequest {
	/** Export directory */
	public String exportCodeDir;
	public boolean needConfusion;
	public String nodePath;
	public String appid;
	public String project;
	public String nature;
	public String compilePath;
}
