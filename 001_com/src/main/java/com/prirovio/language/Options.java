package com.prirovio.language;

/**
 * 补全请求的参数。处理器可以改写 prefix、offset 和 range_*，改写后的 prefix 会回传给客户端。
 */
public class Options {
	public int offset;
	/**
	 * 处理范围，默认是整个文档
	 */
	public int range_start;
	public int range_length;
	public String prefix;
	public String projectPath;
	public String projectNature;
	/**
	 * 触发补全的字符
	 */
	public char activeChar;
	public boolean autoActivated;

	public boolean px2remEnabel;
	public int px2remDecimalLength;
	public double px2remProportion;

	public boolean px2upxEnabel;
	public int px2upxDecimalLength;
	public double px2upxProportion;
}
