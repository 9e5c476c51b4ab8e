/*
 * Callback registered with IMsgConnection.onNotify; handle receives the notification's params
 * object.
 */
package com.prirovio.language.rpc;

public interface IRPCHandler {

	Object handle(Object params);
}
