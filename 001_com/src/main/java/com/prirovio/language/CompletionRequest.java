package com.prirovio.language;

/**
 * textDocument/completion 与 textDocument/jsfuncdetail 的请求体
 */
public class CompletionRequest {
	public String contents;
	public String scope;
	public String filePath;
	public int offset;
	public String prefix;
	public String projectPath;
	public String nature;
	/**
	 * 触发字符的字符码
	 */
	public int activeChar;
	public boolean autoActivated;

	public int px2remDecimalLength;
	public boolean px2remEnabel;
	/**
	 * 以文本传入，由服务端转换为数字
	 */
	public String px2remProportion;

	public int px2upxDecimalLength;
	public boolean px2upxEnabel;
	public String px2upxProportion;
}
