package com.prirovio.language.events;

/**
 * Request to start the language service of a language (e.g. source.ts)
 */
public class LanguageEvent extends RPCEvent {
	public String language;
}
