/*
 * Sends a job management command as an event on the queue found for the given name. The event is
 * chosen by the request's interface name, and the job comes from the first request parameter. The
 * three route overloads all reach the same method, ignore the extra arguments and return null, and
 * getActiveIndex always returns 0. A publisher is started for each call and stopped in finally.
 */
package com.galtetia.bw.router.deferred;

import com.galtetia.agent.deferred.Job;
import com.galtetia.bw.util.QueueMessenger;
import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.deferred.exception.DeferredException;
import com.galtetia.deferred.routing.DFDRouter;
import com.galtetia.rule.repository.Request;
import com.vitria.fc.diag.DiagError;
import com.vitria.jct.ChanFlowLib;
import com.vitria.jct.EventLib;
import com.vitria.jct.QueuePublisher;

import dfd.dfd_management;

import javax.naming.NameNotFoundException;

public class MgmRouterImpl implements DFDRouter
{
	public int getActiveIndex()
	{
		return 0;
	}

	public byte[] route(String queueName, Request request) throws DeferredException
	{
		return route(queueName, request, null);
	}

	public byte[] route(String queueName, Request request, int forFail, int forPublishTimeout) throws DeferredException
	{
		return route(queueName, request, null);
	}

	public byte[] route(String queueName, Request request, Object obj) throws DeferredException
	{
		if(DefaultLogger.getLevel() >= DefaultLogger.TRACE)
			DefaultLogger.logT("> MgmRouterImpl.route(String, Request, Object)");

		String eventPublisher = null;
		QueuePublisher publisher = null;

		try
		{
			eventPublisher = QueueMessenger.findQueueName(queueName.trim());

			// Both DeferredExceptions thrown in this block are caught below and reissued as
			// DFD_TARGET_COMMON_PROCESS_ERROR, so DFD_ROUTING_ERROR never reaches the caller.
			if(eventPublisher == null) {
				DefaultLogger.logE("failed to find queue[{}]", queueName.trim());
				throw new DeferredException(ErrorCode.DFD_ROUTING_ERROR, "failed to find queue [" + queueName.trim() + "]");
			}

			publisher = ChanFlowLib.queuePublisher(
									eventPublisher,
									"pub" + System.currentTimeMillis(),
									false);

			if(publisher == null)
			{
				throw new DeferredException(ErrorCode.DFD_ROUTING_ERROR, "failed to send request to [" + queueName.trim() + "]");
			}

			publisher.startEvents();
			dfd_management encoder = (dfd_management)EventLib.createEncoder(
									publisher,
									"dfd.dfd_management");

			String command = request.getInterfaceName();
			Object[] params = request.getParams();
			// The first parameter must be a Job; an empty array or any other type throws and ends
			// as DFD_TARGET_COMMON_PROCESS_ERROR.
			Job job = (Job) params[0];

			String job_seq = job.getJobId(); 
			if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
				DefaultLogger.logV("["+job_seq+"]send command["+command+"] to "+eventPublisher);
			
			// Each command is checked on its own, and an unknown command sends nothing yet returns
			// normally; every event carries the job id and interval, chseq adds the sequence as a
			// string and chdat adds the business date.
			if("start".equals(command))
			{
				encoder.start(job.getJobId(), job.getInterval());
			}

			if("pause".equals(command))
			{
				encoder.pause(job.getJobId(), job.getInterval());
			}

			if("clear".equals(command))
			{
				encoder.clear(job.getJobId(), job.getInterval());
			}

			if("chseq".equals(command))
			{
				encoder.changeSeq(job.getJobId(), job.getInterval(), String.valueOf(job.getSequence()));
			}

			if("resume".equals(command)){
				encoder.resume(job.getJobId(), job.getInterval());
			}

			if("stop".equals(command))
			{
				// stop is sent as the encoder's close event.
				encoder.close(job.getJobId(), job.getInterval());   
			}

			if("chdat".equals(command)){
				encoder.changeDate(job.getJobId(), job.getInterval(), job.getBizDate());
			}
		}
		catch(Exception e) {
			if(e instanceof DiagError) {
				throw new DeferredException(ErrorCode.DFD_TARGET_COMMON_PROCESS_ERROR, e.toString(), e);
			}

			if(e instanceof NameNotFoundException) {
				// Asks QueueMessenger to forget the resolved name on a naming miss; eventPublisher
				// is still null here if findQueueName itself threw.
				QueueMessenger.forgetQueueName(eventPublisher);
				throw new DeferredException(ErrorCode.DFD_TARGET_COMMON_PROCESS_ERROR, e.toString(), e);
			}

			throw new DeferredException(ErrorCode.DFD_TARGET_COMMON_PROCESS_ERROR, e.toString(), e);
		}
		finally {
			// Errors while stopping are swallowed, so they cannot replace the exception from the
			// try block.
			try {
				if(publisher != null) {
					publisher.stopEvents();
				}
			}
			catch(Throwable t){ };
		}

		if(DefaultLogger.getLevel() >= DefaultLogger.TRACE)
			DefaultLogger.logT("< MgmRouterImpl.route(String, Request, Object)");
		// Nothing is echoed back, unlike the send router, which returns the bytes it published.
		return null;
	} 

}
