package com.prirovio.language;

/**
 * 帮助文档的地址
 */
public class Help {
	public String url;
}
