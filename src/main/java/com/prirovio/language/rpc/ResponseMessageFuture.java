/*
 * Holds the one response to a request. get blocks until set supplies it or the timeout expires,
 * and set also runs any handlers registered through onfinished.
 */
package com.prirovio.language.rpc;

import com.talralin.core.util.CollectionsUtil;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.lsp4j.jsonrpc.messages.ResponseMessage;

public class ResponseMessageFuture
{
	public interface IFinishedHandler
	{
		void finished(ResponseMessage response);
	}

	private static final int		NO_TIMEOUT	= -1;

	private ResponseMessage		fResponse	= null;

	private List<IFinishedHandler> fFinishedHandlers;

	public ResponseMessage get()
	{
		return get(NO_TIMEOUT);
	}

	/**
	 * A negative timeout waits without limit, and so does 0, because wait(0) also has no limit.
	 * The wait happens once, so a timeout, an interrupt or a spurious wakeup returns null.
	 */
	public ResponseMessage get(long timeout)
	{
		synchronized (this)
		{
			if (fResponse == null)
			{
				try
				{
					if (timeout < 0)
					{
						wait();
					}
					else
					{
						wait(timeout);
					}
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
		}
		return fResponse;
	}

	public synchronized void set(ResponseMessage responseMessage)
	{
		this.fResponse = responseMessage;
		notifyAll();

		// Handlers run on the thread that calls set, which is the listen thread, while it holds
		// this object's lock.
		if (CollectionsUtil.isNotEmpty(fFinishedHandlers))
		{
			for (IFinishedHandler handler : fFinishedHandlers)
			{
				handler.finished(fResponse);
			}
		}
	}

	/**
	 * A handler added after set has run is never called.
	 */
	public void onfinished(IFinishedHandler handler)
	{
		if (fFinishedHandlers == null)
		{
			fFinishedHandlers = new ArrayList<IFinishedHandler>();
		}

		fFinishedHandlers.add(handler);
	}
}
