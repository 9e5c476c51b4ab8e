package com.prirovio.language;

/**
 * Parameters of a completion request. Processors may rewrite prefix, offset and range_*; the
 * rewritten prefix is sent back to the client.
 */
public class Options {
	public int offset;
	/**
	 * Range to process; the whole document by default
	 */
	public int range_start;
	public int range_length;
	public String prefix;
	public String projectPath;
	public String projectNature;
	/**
	 * Character that triggered completion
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
