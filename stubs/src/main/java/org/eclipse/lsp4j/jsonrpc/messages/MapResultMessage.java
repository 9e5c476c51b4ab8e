// Stands in for a class of a forked lsp4j that no registry serves.
package org.eclipse.lsp4j.jsonrpc.messages;

import java.util.Map;

public class MapResultMessage extends Message {
	private String id;
	private Object result;
	private Map<String, Object> body;

	public String getId() {
		return id;
	}

	public Object getResult() {
		return result;
	}

	/**
	 * Holds "method" and "params" when the message is a notification.
	 */
	public Map<String, Object> getBody() {
		return body;
	}
}
