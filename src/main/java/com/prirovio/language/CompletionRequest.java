package com.prirovio.language;

/**
 * Request body of textDocument/completion and textDocument/jsfuncdetail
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
	 * Character code of the trigger character
	 */
	public int activeChar;
	public boolean autoActivated;

	public int px2remDecimalLength;
	public boolean px2remEnabel;
	/**
	 * Passed as text; the server converts it to a number
	 */
	public String px2remProportion;

	public int px2upxDecimalLength;
	public boolean px2upxEnabel;
	public String px2upxProportion;
}
