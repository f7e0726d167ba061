/*
 * Runs one route through a DFDRouter and records the outcome in fields that callers read through
 * the getters after execute returns. The router's reply is either null, which counts as success
 * with no files, or bytes that Utility.getObject turns into an UpdateResult. That result's success
 * flag decides whether its file names or its exception are kept. A DeferredException from the
 * router is stored, not thrown. The setters let callers overwrite the recorded outcome afterwards.
 */
package com.galtetia.deferred.routing;

import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.Utility;
import com.galtetia.deferred.action.UpdateResult;
import com.galtetia.deferred.exception.DeferredException;
import com.galtetia.rule.repository.Request;

public final class RoutingProcessor {

	private int             routeIndex = 1;
	private Exception       exception  = null;
	private Request         request    = null;
	private String[]        fileNames  = null;
	private DFDRouter       router		 = null;
	private boolean         succeeded  = false;
	private String          routeName  = null;




	public RoutingProcessor(DFDRouter r, String routeName, Request req, int routeIndex){
		router				= r;
		this.routeName = routeName;
		request  			= req;
		this.routeIndex		= routeIndex;
	}




	public final void execute(int sleepTime){
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE){
			DefaultLogger.logT("> RoutingProcessor.execute(int)");
		}
		byte[] bytes = null;
		UpdateResult ur = null;

		try{
			// The route index comes from the constructor, and -1 is passed as the stream index.
			bytes = router.route(routeName, request, routeIndex, -1);

			if (bytes == null){
				succeeded = true;

				fileNames		= null;

				exception = null;
			}else{
				// Anything other than an UpdateResult throws ClassCastException here, which the
				// DeferredException handler does not catch, so the fields keep their earlier
				// values.
				ur = (UpdateResult)Utility.getObject(bytes);
				if (ur.isSucceeded()){
					fileNames = ur.getFileNames();
					if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL){
						for (int i = 0; fileNames != null && i < fileNames.length; i++){
							DefaultLogger.logN(
								new StringBuilder("output file name[").
									append(fileNames[i]).append("]").toString()
							);
						}
					}

					succeeded = true;

					exception = null;
					ur.getLogRecord();
				}else{
					succeeded = false;

					// On failure the exception carried by the result is kept.
					exception = ur.getException();
					fileNames    = null;
				}
				ur.getExtraParams();
			}
		}catch (DeferredException de){
			// A router failure is recorded for getException instead of being rethrown.
			succeeded 	= false;

			fileNames   = null;
			exception   = de;
		}finally{
			if (DefaultLogger.getLevel() >= DefaultLogger.TRACE){
				DefaultLogger.logT("< RoutingProcessor.execute(int)");
			}
		}
	}




	public final Exception getException(){
		return exception;
	}




	public final String[] getFileNames(){
		return fileNames;
	}




	public final boolean isSucceeded2(){
		return succeeded;
	}




	public final void setException(Exception e){
		this.exception = e;
	}




	public final void setSucceeded(boolean succeeded){
		this.succeeded = succeeded;
	}
}
