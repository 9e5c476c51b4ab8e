package com.prirovio.language.lsp;

import org.eclipse.lsp4j.DefinitionCapabilities;

/**
 * Declares whether the client supports definitions returned as LocationLink
 */
public class LinkSupportDefinitionCapabilities extends DefinitionCapabilities {

	public LinkSupportDefinitionCapabilities(Boolean linkSupport) {
		setLinkSupport(linkSupport);
	}
}
