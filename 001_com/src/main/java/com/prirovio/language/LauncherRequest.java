package com.prirovio.language;

import java.util.List;

/**
 * launcher/* 的请求体
 */
public class LauncherRequest {
	/**
	 * 最近一次测试连通的本机 IP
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
	 * 1 表示需要重启应用
	 */
	public int changeType;
}
