package com.prirovio.language;

import com.prirovio.thrift.Request;
import com.prirovio.thrift.Response;

/**
 * 与宿主编辑器之间的通道：read 接收并处理宿主的请求，write 向宿主发出请求并等待回复。
 */
public interface ITransportProtocol {

	/**
	 * 开始接收请求，交给 handler 处理；服务运行期间阻塞。
	 */
	void read(RPCHandler handler);

	Response write(Request request) throws Exception;
}
