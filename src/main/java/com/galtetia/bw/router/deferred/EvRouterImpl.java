/*
 * Publishes a serialized request as one send event on a queue publisher, which it looks up from
 * the given queue name, and returns the serialized bytes it sent. All three route overloads end in
 * the same method, so forFail, forPublishTimeout and the extra object are never used, and
 * getActiveIndex always reports 0.
 */
package com.galtetia.bw.router.deferred;

import com.galtetia.bw.util.QueueMessenger;
import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.util.Utility;
import com.galtetia.deferred.exception.DeferredException;
import com.galtetia.deferred.routing.DFDRouter;
import com.galtetia.rule.repository.Request;
import com.vitria.fc.diag.DiagError;
import com.vitria.jct.ChanFlowLib;
import com.vitria.jct.EventLib;
import com.vitria.jct.QueuePublisher;

import dfd.dfd_send;

import javax.naming.NameNotFoundException;

public class EvRouterImpl implements DFDRouter
{
	@Override
	public int getActiveIndex()
	{
		return 0;
	}

	@Override
	public byte[] route(String queueName, Request request) throws DeferredException
	{
		return route(queueName, request, null);
	}

	@Override
	public byte[] route(String queueName, Request request, int forFail, int forPublishTimeout) throws DeferredException
	{
		return route(queueName, request, null);
	}

	@Override
	public byte[] route(String queueName, Request request, Object obj) throws DeferredException
	{
		QueuePublisher publisher = null;
		// Serialized before the lookup, so the same bytes are both sent and returned.
		byte[] dataBytes = Utility.getBytes(request);

		try{
			String eventPublisher = QueueMessenger.findQueueName(queueName.trim());
			// The publisher name carries the current time in milliseconds, so two calls get
			// different names unless they fall in the same millisecond.
			publisher=ChanFlowLib.queuePublisher(
								eventPublisher,
								"pub" + System.currentTimeMillis(),
								false);

			if(publisher==null)
			{
				throw new DeferredException(ErrorCode.DFD_ROUTING_ERROR, "failed to send request to [" + queueName.trim() + "]");
			}

			publisher.startEvents();
			dfd_send encoder = (dfd_send)EventLib.createEncoder(publisher, "dfd.dfd_send");

			encoder.send(dataBytes);
		}catch(Exception e){

			// Every failure ends as DFD_TARGET_COMMON_PROCESS_ERROR with the exception text; even
			// the DFD_ROUTING_ERROR thrown for a null publisher is caught here and reissued with
			// that code.
			if(e instanceof DiagError) 
			{
				throw new DeferredException(ErrorCode.DFD_TARGET_COMMON_PROCESS_ERROR, e.toString(), e);
			}
			else if(e instanceof NameNotFoundException)
			{
				throw new DeferredException(ErrorCode.DFD_TARGET_COMMON_PROCESS_ERROR, e.toString(), e);
			}

			throw new DeferredException(ErrorCode.DFD_TARGET_COMMON_PROCESS_ERROR, e.toString(), e);
		}finally{
			// The publisher is stopped in every case, and any error while stopping is swallowed so
			// it cannot replace the result or the original exception.
			try
			{
				if(publisher!=null)
				{
					publisher.stopEvents();
				}
			}catch(Throwable t){ };
		}

		return dataBytes;
	}
}
