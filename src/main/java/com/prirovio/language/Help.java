package com.prirovio.language;

/**
 * Address of the help documentation
 */
public class Help {
	public String url;
}
