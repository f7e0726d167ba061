/*
 * Publishes deferred requests one-way onto a queue found for the target system and never returns a
 * reply. Only the Object overload publishes; both int overloads reach it with a null mExplorer,
 * and the two-argument route sends nothing.
 */
package com.galtetia.bw.router.deferred;

import com.galtetia.bw.util.QueueMessenger;
import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.exception.ErrorMessage;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.Utility;
import com.galtetia.deferred.exception.DeferredException;
import com.galtetia.deferred.routing.DFDRouter;
import com.galtetia.rule.repository.Request;
import com.vitria.jct.ChanFlowLib;
import com.vitria.jct.EventLib;
import com.vitria.jct.QueuePublisher;

import dfd.dfd_send;

public class QueueRouter implements DFDRouter {

	/**
	 * targetCount is ignored, and the request is published through the Object overload.
	 */
	public byte[] route(String targetSystem, Request request, int targetCount) throws DeferredException {
		return this.route(targetSystem, request, null);
	}

	public byte[] route(String targetSystem, Request request, int targetCount, int syncActiveIndex) throws DeferredException {
		return this.route(targetSystem, request, targetCount);
	}

	public byte[] route(String targetSystem, Request request) throws DeferredException {
		// Sends nothing and returns null.
		return null;
	}

	public byte[] route(String targetSystem, Request request, Object mExplorer) throws DeferredException {
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
            DefaultLogger.logT("> OpRouterImpl.route(String, Request, Object)");
        }
		QueuePublisher pub = null;
		String queueName = null;
		try {
			if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
				DefaultLogger.logV("Async target : " + targetSystem);
			}
			queueName = QueueMessenger.findQueueName(targetSystem);
			// The found queue name must end with the target system name; a null name or one that
			// does not end with it is rejected before any publisher is created.
			if (queueName == null || queueName.endsWith(targetSystem) == false) {
				throw new DeferredException(ErrorCode.DFD_ROUTING_ERROR, "async target queue not found[" + queueName + "]");
			}
			if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
				DefaultLogger.logV("send event to " + queueName);
			}
			// The publisher name is built from the current thread's hash code and the current
			// millisecond.
			pub = ChanFlowLib.queuePublisher(queueName, "PUB" + Thread.currentThread().hashCode() + "_" + System.currentTimeMillis(), false);
			dfd_send send = (dfd_send) EventLib.createEncoder(pub, "dfd.dfd_send");
			byte[] requestBytes = Utility.getBytes(request);
			
			// publisher를 시작합니다.
			pub.startEvents();
			send.send(requestBytes);
		} catch (Exception ne) {
			DefaultLogger.logE(ne, "failed to request to server : " + queueName);
			throw new DeferredException(ErrorCode.DFD_ROUTING_ERROR, ErrorMessage.getMessage(ErrorCode.DFD_ROUTING_ERROR, targetSystem), ne);
		} finally {
			// publisher를 정지한다.
			try {
				if (pub != null) {
					pub.stopEvents();
				}
			} catch (Throwable t) {
				// stopEvents 실패는 무시한다.
			}
		}
		// Publishing has no reply, so callers always get null.
		return null;
	}
	
	public int getActiveIndex() {
		// Always 0, since this router keeps no domain index.
		return 0;
	}
}
