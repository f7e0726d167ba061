/*
 * Handles a serialized request: it deserializes the bytes into a Request, logs the method name and
 * the arguments at verbose level, and passes the Request to the wrapped RepositoryInterfaceImpl.
 * It then returns the serialized reply bytes unchanged.
 */
package com.galtetia.rule.repository;

import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.Utility;

public class RepositoryAction {

	private RepositoryInterfaceImpl impl = null;

	public RepositoryAction(RepositoryInterfaceImpl impl) {
		this.impl = impl;
	}

	public byte[] action(byte[] bytes) {

		Request req = (Request) Utility.getObject(bytes);
		if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE){
			DefaultLogger.logV("RepositoryAction.action() - Input : " + req.getInterfaceName());
		}

		Object[] param = req.getParams();
		if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE){
			for(int i=0;param!=null && i<param.length;i++){
				DefaultLogger.logV("RepositoryAction.action() - Param["+i+"] - " + param[i]);
			}
		}


		byte[] resp = impl.process(req);

		if(resp != null){
			if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE){
				DefaultLogger.logV("RepositoryAction.action() - Result : " + "[" + Utility.getObject(resp).getClass().getName() + "]");
			}
		} else {
			if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL){
				DefaultLogger.logN("RepositoryAction.action() - Result is null");
			}
		}

		// The reply is deserialized again only to log a returned Throwable as an error; the caller
		// still receives the original bytes.
		Object obj = Utility.getObject(resp);
		if (obj instanceof Throwable) {
			DefaultLogger.logE((Throwable) obj, "failed to process rule change operation "
					+ ((Throwable) obj).getMessage());
		}

		return resp;
	}
}
