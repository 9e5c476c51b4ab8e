/*
 * Sends JSON-RPC requests to a child process over its stdin/stdout and dispatches the messages it
 * sends back. request gives each message a new id, stores a ResponseMessageFuture under that id,
 * then writes the message. The thread started by listen parses incoming messages and passes each
 * to consume. consume sends notifications to handlers looked up by method name, and completes the
 * pending future whose id matches a response. A future can only complete after listen has been
 * called, and a notification that arrives before its handler is registered is dropped with a
 * warning.
 */
package com.prirovio.language.rpc;

import com.prirovio.core.utils.StringUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.lsp4j.jsonrpc.JsonRpcException;
import org.eclipse.lsp4j.jsonrpc.MessageConsumer;
import org.eclipse.lsp4j.jsonrpc.json.MessageJsonHandler;
import org.eclipse.lsp4j.jsonrpc.json.StreamMessageConsumer;
import org.eclipse.lsp4j.jsonrpc.json.StreamMessageProducer;
import org.eclipse.lsp4j.jsonrpc.messages.MapResultMessage;
import org.eclipse.lsp4j.jsonrpc.messages.Message;
import org.eclipse.lsp4j.jsonrpc.messages.NotificationMessage;
import org.eclipse.lsp4j.jsonrpc.messages.RequestMessage;
import org.eclipse.lsp4j.jsonrpc.messages.ResponseMessage;

public class JSONRPCMsgConnection implements IMsgConnection, MessageConsumer
{

	/**
	 * incrementAndGet starts from 0, so the first id is "1", then "2", and so on. Ids are turned
	 * into strings so they match the String keys of fRequestLocks and the ids of responses.
	 */
	private final AtomicInteger nextRequestId = new AtomicInteger();

	/**
	 * Pending requests keyed by id. The map is synchronized because request puts entries on the
	 * caller's thread while handleResponse removes them on the listen thread.
	 */
	private final Map<String, ResponseMessageFuture>	fRequestLocks		= Collections
			.synchronizedMap(new HashMap<String, ResponseMessageFuture>());
	/** 根据 method 找 handler的 */
	private final Map<String, IRPCHandler>				fRequestHandlers	= new HashMap<>();
	/**
	 * Holds one handler per notification method. Registering the same method again through
	 * onNotify replaces the earlier handler.
	 */
	private final Map<String, IRPCHandler>				fNotifyHandlers	= new HashMap<>();

	private StdIO						fStdio;
	private StreamMessageProducer	fReader;
	private StreamMessageConsumer	fWriter;
	private MessageJsonHandler		fJsonHandler;

	public JSONRPCMsgConnection(StdIO stdio)
	{
		this.fStdio = stdio;
		// No method types are registered with the JSON handler, so parameters are not bound to
		// specific Java classes.
		this.fJsonHandler = new MessageJsonHandler(Collections.emptyMap());
		this.fReader = new StreamMessageProducer(fStdio.getInput(), this.fJsonHandler);
		this.fWriter = new StreamMessageConsumer(fStdio.getOutput(), this.fJsonHandler);
	}

	@Override
	public void listen()
	{
		// StreamMessageProducer.listen blocks while it reads, so it runs on its own thread.
		// consume, every handler and every future completion therefore run on that thread, not on
		// the caller's.
		new Thread(new Runnable() {
			@Override
			public void run()
			{
				fReader.listen(JSONRPCMsgConnection.this);
			}
		}, "jsonrpc listen thread").start();
	}

	@Override
	public ResponseMessageFuture request(String method, Object params)
	{
		RequestMessage requestMsg = new RequestMessage();
		requestMsg.setId(String.valueOf(nextRequestId.incrementAndGet()));
		requestMsg.setMethod(method);
		requestMsg.setParams(params);

		ResponseMessageFuture responseFuture = new ResponseMessageFuture();

		// The future is registered before the message is written. Otherwise a fast reply could
		// reach handleResponse before its id is mapped, and it would be warned about and dropped.
		fRequestLocks.put(requestMsg.getId(), responseFuture);

		fWriter.consume(requestMsg);
		return responseFuture;
	}

	@Override
	public void onNotify(String method, IRPCHandler handler)
	{
		// A duplicate registration only prints a warning; the new handler still replaces the old
		// one.
		if (fNotifyHandlers.containsKey(method))
		{
			System.err.println(
					"[WARN]: method[" + method + "]存在相同的handler," + "将自动覆盖上一个。");
		}
		fNotifyHandlers.put(method, handler);
	}

	@Override
	public void consume(Message message) throws JsonRpcException
	{
		if (message instanceof NotificationMessage)
		{
			NotificationMessage notificationMessage = (NotificationMessage) message;
			handleNotification(notificationMessage);
		}
		else if (message instanceof RequestMessage)
		{
			RequestMessage requestMessage = (RequestMessage) message;
			handleRequest(requestMessage);
		}
		else if (message instanceof ResponseMessage)
		{
			ResponseMessage responseMessage = (ResponseMessage) message;
			handleResponse(responseMessage);
		}
		else if (message instanceof MapResultMessage)
		{
			// A MapResultMessage is rebuilt as a notification when it has no id, taking method and
			// params from its body; a body without "method" throws NullPointerException on
			// toString. Otherwise it becomes a ResponseMessage carrying its result, so it
			// completes the matching future like any other response.
			MapResultMessage result = (MapResultMessage) message;
			if (StringUtil.isEmpty(result.getId()))
			{
				NotificationMessage msg = new NotificationMessage();
				msg.setJsonrpc(result.getJsonrpc());
				msg.setMethod(result.getBody().get("method").toString());
				msg.setParams(result.getBody().get("params"));
				handleNotification(msg);
			}
			else
			{
				ResponseMessage responseMessage = new ResponseMessage();
				responseMessage.setId(result.getId());
				responseMessage.setJsonrpc(result.getJsonrpc());
				responseMessage.setResult(result.getResult());
				handleResponse(responseMessage);
			}
		}
	}

	protected void handleNotification(NotificationMessage notificationMessage)
	{
		String method = notificationMessage.getMethod();
		// For a method with no handler, only a warning is printed and the params are discarded.
		if (fNotifyHandlers.containsKey(method))
		{
			IRPCHandler handler = fNotifyHandlers.get(method);
			handler.handle(notificationMessage.getParams());
		}
		else
		{
			System.err.println("[WARN]: notify[" + method + "] not supported!");
		}
	}

	protected void handleRequest(RequestMessage requestMessage)
	{
		String method = requestMessage.getMethod();
		if (fRequestHandlers.containsKey(method))
		{
			IRPCHandler handler = fRequestHandlers.get(method);
			// The handler's return value is ignored and no reply is written back to the other
			// side.
			handler.handle(requestMessage.getParams());
		}
		else
		{
			System.err.println("[WARN]: request[" + method + "] not supported!");
		}
	}

	protected void handleResponse(ResponseMessage responseMessage)
	{
		String id = responseMessage.getId();
		// An id that is not pending, for example one already answered, is only warned about.
		// Removing the entry before set keeps each future completed at most once and stops the map
		// from growing.
		if (fRequestLocks.containsKey(id))
		{
			ResponseMessageFuture future = fRequestLocks.remove(id);
			future.set(responseMessage);
		}
		else
		{
			System.err.println("[WARN]: No request id[" + id + "] mapped!");
		}
	}

	@Override
	public void close()
	{
		// Destroys the child process. Futures still waiting in fRequestLocks are left as they are.
		fStdio.close();
	}

}
