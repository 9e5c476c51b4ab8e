package com.prirovio.language;

import com.prirovio.thrift.Request;
import com.prirovio.thrift.Response;

/**
 * Channel to the host editor: read receives and handles the host's requests, write sends a request
 * to the host and waits for the reply.
 */
public interface ITransportProtocol {

	/**
	 * Starts receiving requests and hands them to handler; blocks while the service runs.
	 */
	void read(RPCHandler handler);

	Response write(Request request) throws Exception;
}
