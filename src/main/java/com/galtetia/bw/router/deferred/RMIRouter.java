/*
 * Sends a deferred request synchronously to a CORBA binding named /iss/dfd/ plus the target
 * system. The binding is resolved through one directory context that is created on first use and
 * reused by the instance. The two-argument route does the work, the Object and three-argument
 * overloads delegate to it, and the four-argument overload sends nothing.
 */
package com.galtetia.bw.router.deferred;

import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.exception.ErrorMessage;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.Utility;
import com.galtetia.deferred.exception.DeferredException;
import com.galtetia.deferred.routing.DFDRouter;
import com.galtetia.rule.repository.Request;
import com.vitria.container.client.PortLib;
import com.vitria.fc.directory.DirLib;

import dfd.dfd_request;
import dfd.dfd_requestHelper;

import javax.naming.directory.DirContext;

/**
 * <P>
 * RMI Agent Router class
 * </P>
 */
public class RMIRouter implements DFDRouter {

	/**
	 * Overwritten on every call with a fresh binding lookup.
	 */
	private dfd_request _server;
	/**
	 * Created lazily on the first route call and kept for later calls.
	 */
	private DirContext _dirCtx;

	/**
	 * target으로 요청을 전송한다.
	 * 
	 * @param targetSystem
	 *            target 시스템
	 * @param request
	 *            요청
	 * @return byte[] target으로부터 받은 결과 값
	 * @exception DeferredException
	 */
	public byte[] route(String targetSystem, Request request) throws DeferredException {
		try {
			if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
				DefaultLogger.logV("Sync target : " + targetSystem);
			}
			if (_dirCtx == null) {
				_dirCtx = DirLib.createInitialContext();
			}
			_server = (dfd_request) PortLib.getCorbaBinding("/iss/dfd/" + targetSystem, _dirCtx, dfd_requestHelper.class);
			byte[] requestBytes = Utility.getBytes(request);
			// The reply bytes are returned as received, and any failure, including the lookup, is
			// wrapped as DFD_ROUTING_ERROR.
			return _server.request(requestBytes);
		} catch (Exception ne) {
			DefaultLogger.logE(ne, "failed to request to server");
			throw new DeferredException(ErrorCode.DFD_ROUTING_ERROR, ErrorMessage.getMessage(ErrorCode.DFD_ROUTING_ERROR, targetSystem), ne);
		}
	}

	public byte[] route(String targetSystem, Request request, Object mExplorer) throws DeferredException {
		return this.route(targetSystem, request);
	}

	public byte[] route(String targetSystem, Request request, int targetCount, int syncActiveIndex) throws DeferredException {
		// Sends nothing and returns null.
		return null;
	}
	
	public byte[] route(String targetSystem, Request request, int targetCount) throws DeferredException {
		return this.route(targetSystem, request);
	}

	public int getActiveIndex() {
		// Always 0, since this router keeps no domain index.
		return 0;
	}
}
