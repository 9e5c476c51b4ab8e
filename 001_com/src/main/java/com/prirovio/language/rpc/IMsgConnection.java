package com.prirovio.language.rpc;

/**
 * 与子进程之间的 JSON-RPC 连接
 */
public interface IMsgConnection {

	/**
	 * 开始在后台读取对方发来的消息
	 */
	void listen();

	ResponseMessageFuture request(String method, Object params);

	/**
	 * 为对方发来的某一通知登记处理者
	 */
	void onNotify(String method, IRPCHandler handler);

	void close();
}
