package com.prirovio.language;

import java.util.List;

/**
 * Request body of launcher/*
 */
public class LauncherRequest {
	/**
	 * Local IP of the most recent connectivity test
	 */
	public static String NATIVE_IP;

	public String uuid;
	public String platform;
	public String projectPath;
	public String projectNatureId;
	public String appid;
	public String appName;
	public String compilePath;
	public String pagePath;
	public String pageQuery;
	public String nodePath;
	public String androidBasePath;
	public String iOSBasePath;
	public String adbPath;
	public String androidSimulatorPort;
	public String proxyinfo;
	public String proxyIp;
	public String proxyPort;
	public String proxyChannelId;
	public List<String> ips;
	public String[] changeFiles;
	/**
	 * 1 means the app must be restarted
	 */
	public int changeType;
}
