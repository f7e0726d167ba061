/*
 * Runs the inherited request processing and, when the request is flagged for publishing, also
 * serializes the whole Request and sends it as a byte-array event on a rule channel. The channel
 * path is resolved once from the rule.channel property and kept in a static field shared by all
 * instances. Each publish opens its own publisher and stops it afterwards.
 */
package com.galtetia.bw.rule;

import com.galtetia.bw.util.ChannelEventPublisher;
import com.galtetia.common.Common;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.Utility;
import com.galtetia.rule.repository.RepositoryInterfaceImpl;
import com.galtetia.rule.repository.Request;
import com.vitria.jct.ChanFlowLib;
import com.vitria.jct.ChannelPublisher;
import com.vitria.jct.EventLib;

import vtEvents.byteArrayEventInterface;

/**
 * The implementation of the repositoryInterface.<br><br>
 * Extends RepositoryInterfaceImpl. Overrides process() <br><br>
 * This class publish the event if {@code request.isPublish} is true.<br>
 * 
 */
public class BWRepositoryInterfaceImpl extends RepositoryInterfaceImpl {

	private static final String CHANNEL_NAME = "rule.channel";

	/**
	 * Resolved channel path. It is null until the first publish, then reused by every instance.
	 */
	private static String ruleChannelName = null;

	private static Object _lock = new Object();

	/**
	 * execute request and return result.
	 * 
	 * @param request
	 * @return
	 */
	@Override
	public byte[] process(Request request) {

		// The inherited result is computed before publishing and returned unchanged. Errors raised
		// while publishing are caught inside publish and never reach the caller.
		byte[] result = super.process(request);

		if (request.isPublish) {
			if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
				DefaultLogger.logV("request is publish.");
			}
			publish(request);
		}

		if (result == null && DefaultLogger.getLevel() > 0) {
			DefaultLogger.logW("process() return is null");
		}

		return result;
	}


	/**
	 * publish request object to channel.</br>
	 * 
	 * @param request
	 */
	protected void publish(Request request) {

		ChannelPublisher publisher = null;
		try {
			if (ruleChannelName == null) {
				synchronized (_lock) {
					// Checked again under the lock so concurrent first publishes resolve the path
					// only once.
					if (ruleChannelName == null) {
						String prop = Common.getProperty(CHANNEL_NAME, "RULEChannel");
						ruleChannelName = ChannelEventPublisher.findChannelPath(prop);
					}
				}
			}
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
				DefaultLogger.logN("publish to " + ruleChannelName);
			}
			publisher = ChanFlowLib.channelPublisher(ruleChannelName, "pub",
					false);
			byteArrayEventInterface encoder = (byteArrayEventInterface) EventLib
					.createEncoder(publisher, "vtEvents.byteArrayEventInterface");
			publisher.startEvents();
			encoder.byteArrayEvent(Utility.getBytes(request));
		} catch (Exception e) {
			DefaultLogger.logE(e, "failed publish channel : {}"
					+ ruleChannelName);
		} finally {
			// Failures while stopping are ignored, so cleanup never throws.
			try {
				if (publisher != null)
					publisher.stopEvents();
			} catch (Exception e1) {
			}
		}

	}

}
