/*
 * Builds line-based IPC messages and writes them to stdout, each wrapped as ipc[...]. Events are
 * serialized with Gson from a nested map. Requests and responses are assembled by hand as a JSON
 * object holding an id, an optional raw body and, for requests, an optional method. send prints
 * under a lock on the class, so lines from different threads are not interleaved.
 */
package com.prirovio.language;

import com.google.gson.Gson;
import com.prirovio.thrift.Request;
import com.prirovio.thrift.Response;

import java.util.HashMap;
import java.util.Map;

/**
 * IPC Object used to transport through stdout
 * */
public class IPCObject {

	private static final Gson JSON = new Gson();
	private String contents = null;

	/**
	 * A null body yields empty contents, so toString gives "ipc[]".
	 */
	private IPCObject(Map<String, Object> body) {
		if (body != null)
			this.contents = JSON.toJson(body);
		else
			this.contents = "";
	}

	public IPCObject(StringBuffer sb) {
		if (sb != null)
			this.contents = sb.toString();
		else
			this.contents = "";
	}

	@Override
	public String toString() {
		return new StringBuilder("ipc[").append(contents).append("]").toString();
	}

	public static void emitEvent(String type) {
		Map<String, Object> body = new HashMap<String, Object>(2);
		Map<String, String> event = new HashMap<String, String>(2);
		event.put("type", type);
		body.put("event", event);
		IPCObject ipc = new IPCObject(body);
		send(ipc);
	}

	/**
	 * jsonBody is inserted unquoted and must already be JSON; id 7 with body {"a":1} gives
	 * ipc[{"response":{"id":"7","body":{"a":1}}}]. The text is returned rather than sent.
	 */
	public static String createResponse(Response resp) {
		StringBuffer sb = new StringBuffer();
		sb.append('{');
		sb.append("\"response\":{");
		sb.append(new StringBuilder("\"id\":\"").append(resp.requestId).append("\"").toString());
		if (resp.jsonBody != null) {
			sb.append(new StringBuilder(",\"body\":").append(resp.jsonBody).toString());
		}
		sb.append("}");
		sb.append('}');
		IPCObject rpc = new IPCObject(sb);
		return rpc.toString();
	}

	public static String createRequest(Request request) {
		StringBuffer sb = new StringBuffer();
		sb.append('{');
		sb.append("\"request\":{");
		sb.append(new StringBuilder("\"id\":\"").append(request.uuid).append("\"").toString());
		if (request.jsonBody != null) {
			sb.append(new StringBuilder(",\"body\":").append(request.jsonBody).toString());
		}
		if (request.serviceName != null) {
			sb.append(new StringBuilder(",\"method\":\"").append(request.serviceName).append("\"").toString());
		}
		sb.append("}");
		sb.append('}');
		IPCObject ipc = new IPCObject(sb);
		return ipc.toString();
	}

	public static void send(IPCObject ipc) {
		send(ipc.toString());
	}

	public static void send(String requestContents) {
		synchronized (IPCObject.class) {
			System.out.println(requestContents);
		}
	}

}
