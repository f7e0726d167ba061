package com.galtetia.bw.rule;

import com.galtetia.rule.repository.Request;
import com.galtetia.rule.util.NotificationServer;
import com.galtetia.rule.util.TransportObject;

/**
 * Delegate to notify tcp server if invoker set true.<br>
 *
 * This calls process() of superClass first then notifyTcp()
 * 
 */
public class BWRepositoryInterfaceImpl2 extends BWRepositoryInterfaceImpl {

	/**
	 * execute request and return result.
	 * 
	 * @param request
	 * @return
	 */
	@Override
	public byte[] process(Request request) {

		// When isPublish is set, super.process() has already published to the channel. The TCP
		// notification is sent after it, so both paths fire, channel first.
		byte[] result = super.process(request);

		if (request.isPublish) {
			notifyTcp(request);
		}

		return result;
	}

	/**
	 * publish request object by tcp.</br>
	 *
	 * @param request
	 */
	protected void notifyTcp(Request request) {

		NotificationServer server = NotificationServer.getInstance();
		TransportObject transportObjcet = new TransportObject();
		transportObjcet
				.addParameter("request", Request.class, request);
		server.send(transportObjcet);

	}

}
