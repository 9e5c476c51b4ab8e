package com.prirovio.language.lsp;

import org.eclipse.lsp4j.DefinitionCapabilities;

/**
 * 声明客户端是否支持以 LocationLink 返回的定义
 */
public class LinkSupportDefinitionCapabilities extends DefinitionCapabilities {

	public LinkSupportDefinitionCapabilities(Boolean linkSupport) {
		setLinkSupport(linkSupport);
	}
}
