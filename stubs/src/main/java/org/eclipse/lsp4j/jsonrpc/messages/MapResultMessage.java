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

	public void setId(String id) {
		this.id = id;
	}

	public Object getResult() {
		return result;
	}

	public void setResult(Object result) {
		this.result = result;
	}

	/**
	 * Holds "method" and "params" when the message is a notification.
	 */
	public Map<String, Object> getBody() {
		return body;
	}

	public void setBody(Map<String, Object> body) {
		this.body = body;
	}
}
