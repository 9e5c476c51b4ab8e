package com.prirovio.language.rpc;

/**
 * JSON-RPC connection to a child process
 */
public interface IMsgConnection {

	/**
	 * Starts reading the other side's messages in the background
	 */
	void listen();

	ResponseMessageFuture request(String method, Object params);

	/**
	 * Registers a handler for a notification from the other side
	 */
	void onNotify(String method, IRPCHandler handler);

	void close();
}
