package com.prirovio.language;

/**
 * 跳转定义
 */
public interface IHyperlinkDetector {

	/**
	 * 返回 offset 处符号的定义，没有时可返回 null。
	 */
	Definition[] gotoDefinitions(TextDocument doc, int offset, Project project);
}
