/*
 * Sends batch requests to a remote batch target over a CORBA binding. It picks which loaded
 * domain's naming context to use and fails over to the other domains when the target cannot be
 * reached. The domain list is loaded once into a static array that every instance shares. The
 * public request method first makes sure that list is loaded, then either starts from the local
 * domain and walks the rest on a routing-target failure, or goes straight to the index the caller
 * gives. It also forwards raw bytes to an online source over RMI and puts event bytes on a named
 * queue.
 */
package com.galtetia.bw.router.batch;

import batch.batch_request;

import com.appdynamics.apm.appagent.api.AgentDelegate;
import com.appdynamics.apm.appagent.api.ITransactionDemarcator;
import com.galtetia.batch.exception.BatchJobException;
import com.galtetia.batch.job.BatchRouter;
import com.galtetia.bw.util.QueueMessenger;
import com.galtetia.common.Common;
import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.exception.ErrorMessage;
import com.galtetia.common.exception.ISMException;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.route.domain.Domain;
import com.galtetia.common.route.domain.DomainLoader;
import com.galtetia.common.route.exception.RouteException;
import com.galtetia.common.util.ISMClassLoader;
import com.galtetia.common.util.Utility;
import com.galtetia.rule.repository.Request;
import com.vitria.container.client.PortLib;
import com.vitria.fc.diag.DiagError;
import com.vitria.fc.directory.DirLib;
import com.vitria.fc.object.OBJECT_NOT_EXIST;
import com.vitria.roi.exchange.CallData;
import com.vitria.roi.exchange.CallEnv;
import com.vitria.types.GenericService;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.rmi.PortableRemoteObject;

public class BWBatchRouter implements BatchRouter
{
	/**
	 * A target named X is looked up in the directory at this prefix followed by X.
	 */
	private static final String PREFIX = "/ism/batch/";
	/**
	 * Value in seconds, used when batch.orbtimeout is not set; setOrbTimeout multiplies it by
	 * 1000, so 7200 becomes 7,200,000 milliseconds.
	 */
	private static final int DEFAULT_ORB_TIMEOUT = 7200;

	/**
	 * Static, so the first successful load serves every instance; null means the domains are not
	 * loaded yet.
	 */
	private static Domain[] domains = null;
	/**
	 * Set before each attempt, so after a request it holds the domain that succeeded or the one
	 * that failed last.
	 */
	private int syncActiveIndex = 0;

	/**
	 * Returns at once when domains is already set, so hostInfo and domainInfo only matter on the
	 * first successful call; the loader class named by common.domain.loader is created
	 * reflectively and given the domain file path after environment substitution.
	 */
	public void loadDomain(String hostInfo, Object domainInfo) throws RouteException 
	{
		if(domains != null){
			return;			
		}
		String domainFile = Common.replaceEnv(Common.getProperty("common.domain.file"));
		if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
			DefaultLogger.logN("loading domain list from " + domainFile);

		String loader = Common.getProperty("common.domain.loader");
		DomainLoader dLoader = null;

		try
		{
			if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
				DefaultLogger.logN("DomainManager.loadDomain - " + loader);
			dLoader = (DomainLoader)(ISMClassLoader.newInstance(loader));
			domains = dLoader.loadDomain(domainFile, hostInfo, domainInfo);
		}
		catch(RouteException e1){
			// RouteException is rethrown as is so its own error code survives; any other
			// ISMException becomes ONL_ROUTE_NO_DOMAIN.
			throw e1;
		}
		catch(ISMException e2){
			throw new RouteException(ErrorCode.ONL_ROUTE_NO_DOMAIN, e2);
		}
	}

	public int getActiveIndex()
	{
		return syncActiveIndex;
	}

	/**
	 * inputDomainIndex is not read here; forFail of -1, or an interface named collect, always
	 * takes the failover path, otherwise the batch.router.targetfailover property decides, and
	 * without failover forFail itself is the domain index used.
	 */
	public byte[] request(String targetName, Request request, int inputDomainIndex, int forFail) throws BatchJobException
	{
		byte[] bytes = null;

		if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) 			
			DefaultLogger.logV("target : " + targetName);

		try
		{
			// Empty host info and null domain info; this does nothing once the domains are loaded.
			loadDomain("", null);
		}
		catch(RouteException t)
		{
			throw new BatchJobException(t.getErrorCode(), "failed to load domain info", t);
		}

		boolean failover = true;
		if(forFail != -1 && !"collect".equalsIgnoreCase(request.getInterfaceName()))
		{
			failover = Common.getPropertyBoolean("batch.router.targetfailover");
		}

		try
		{
			if(failover)
			{
				int firstSyncActiveIndex = getLocalDomainIndex();
				try
				{
					syncActiveIndex = firstSyncActiveIndex;
					bytes = request(targetName, request, syncActiveIndex, true);
				}
				catch(BatchJobException e)
				{
					// error code 8: target unreachable, try the other domains
					if(e.getErrorCode() == ErrorCode.ROUTING_TARGET_FAIL)
					{
						boolean success = false;
						// Tries every other domain in array order, e.g. with three domains and
						// local index 1 it tries 0 and then 2; any failure code other than
						// ROUTING_TARGET_FAIL stops the loop and is thrown at once.
						for(int i=0; i<domains.length; i++)
						{
							if(i == firstSyncActiveIndex) continue;
							try
							{
								syncActiveIndex = i;
								bytes = request(targetName, request, syncActiveIndex, true);
								success = true;
								break;
							}
							catch(BatchJobException e1)
							{
								if(e1.getErrorCode() != ErrorCode.ROUTING_TARGET_FAIL) throw e1;
								// Keeps the latest routing failure, so when every domain fails the
								// exception from the last domain tried is the one thrown.
								e = e1;
							}
						}
						if(!success) throw e;
					}
					else
					{
						throw e;
					}
				}
			}
			else
			{
				syncActiveIndex = forFail;
				bytes = request(targetName, request, syncActiveIndex, true);
			}
		}
		catch(Exception e)
		{
			// BatchJobException passes through unchanged; any other exception is logged and
			// wrapped with code -1.
			if(e instanceof BatchJobException)
				throw (BatchJobException) e;
			
			DefaultLogger.logE(e, "failed to request to server");
			throw new BatchJobException(-1, ErrorMessage.getMessage(-1, e.getMessage()), e);
		}

		return bytes;
	}

	/**
	 * Returns 0 when no domain reports itself local, and the first match when several do.
	 */
	private int getLocalDomainIndex()
	{
		int localIndex = 0;
		for(int i=0; i<domains.length; i++)
		{
			if(domains[i].isLocal())
			{
				localIndex = i;
				break;
			}
			
		}
		return localIndex;
	}

	private void setOrbTimeout()
	{
		int second = Common.getPropertyInt("batch.orbtimeout", DEFAULT_ORB_TIMEOUT);
		if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
			DefaultLogger.logN("set orb timeout " + second + "ms");

		// Converts seconds to milliseconds, e.g. the default 7200 gives 7,200,000, and sets the
		// result on the call data of the current call environment.
		CallData cd = (CallData)CallEnv.current();
		cd.milliTimeout(second * 1000);
	}

	/**
	 * Turns failures into the codes the failover loop acts on: a missing name, or a DiagError
	 * whose message mentions connection, becomes ROUTING_TARGET_FAIL; OBJECT_NOT_EXIST is tried
	 * again on the same domain with canRetryImmediately false, so a second one falls through;
	 * everything else becomes BAT_ROUTING_ERROR.
	 */
	private byte[] request(String targetName, Request request, int syncActiveIndex, boolean canRetryImmediately) throws BatchJobException
	{
		Context ctx = null;

		try
		{
			ctx = domains[syncActiveIndex].getContext();

			// A domain that has no context of its own uses a default initial directory context.
			if(ctx == null)
				ctx = DirLib.createInitialContext();

			batch_request stub = (batch_request)PortLib.getCorbaBinding(PREFIX + targetName, ctx);
			
			setOrbTimeout();
			
			// When the monitoring property is on, the request's parameters get a correlation
			// header added before serialization.
			if(Common.getPropertyBoolean("common.monitor.appdynamics")) {
				return requestAppdynamics(stub, targetName, request);
			} else {
				return stub.request(Utility.getBytes(request));
			}
		}
		catch(Exception e)
		{
			DefaultLogger.logE(e, "failed to send request to target " + targetName);
			
			//for application retry-fail strategy
			if(e instanceof NameNotFoundException)
			{
				throw new BatchJobException(ErrorCode.ROUTING_TARGET_FAIL, ErrorMessage.getMessage(ErrorCode.ROUTING_TARGET_FAIL, targetName));
			}
			else if(e instanceof DiagError)
			{
				String msg = e.getMessage();
				// The match ignores case, so any message containing the word connection counts; a
				// DiagError without that word falls through to BAT_ROUTING_ERROR.
				if(null != msg && msg.toLowerCase().indexOf("connection") != -1)
					throw new BatchJobException(ErrorCode.ROUTING_TARGET_FAIL, ErrorMessage.getMessage(ErrorCode.ROUTING_TARGET_FAIL, targetName));
			}
			else if(e instanceof OBJECT_NOT_EXIST) 
			{
				// retry once only
				if(canRetryImmediately)
				{
					DefaultLogger.logW("exception is com.vitria.fc.object.OBJECT_NOT_EXIST. retry request.");
					return request(targetName, request, syncActiveIndex, false);
				}
			}
		
			throw new BatchJobException(ErrorCode.BAT_ROUTING_ERROR,"failed to send request to target " + targetName, e);			
		}
	}
	
	/**
	 * The external call is ended in finally, so it is closed whether the stub returns or throws;
	 * the request's parameter array is replaced, so the caller's Request object is changed too.
	 */
	private byte[] requestAppdynamics(batch_request stub, String targetName, Request request) {
		ITransactionDemarcator demarcator = AgentDelegate.getTransactionDemarcator();
		try{
			String correlationHeader = demarcator.beginExternalCall(targetName, targetName, true);
			
			// append the correlation header; a 12-parameter request gets a false flag before it
			Object[] params = request.getParams();
			int length = params.length;
			// Example: 12 parameters give an array of 14, with false at index 12 and the header at
			// 13; 5 parameters give 6, with the header at index 5.
			if(params.length == 12) {
				if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE){
					DefaultLogger.logV("[appdynamics]param count is greater than 12. add one more");
				}
				
				Object[] newparams = new Object[length + 2];
				System.arraycopy(params, 0, newparams, 0, params.length);
				newparams[length] = Boolean.valueOf(false);
				newparams[length + 1] = correlationHeader;
				request.setParams(newparams);
			} else {
				Object[] newparams = new Object[length + 1];
				System.arraycopy(params, 0, newparams, 0, params.length);
				newparams[length] = correlationHeader;
				request.setParams(newparams);
			}
			if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE){
				DefaultLogger.logV("[appdynamics]final param count is " + length);
				DefaultLogger.logV("[appdynamics]add appdynamics correlation header before request " + correlationHeader);
			}
			
			return stub.request(Utility.getBytes(request));
		}
		finally {
			demarcator.endExternalCall(false, null);
		}
	}
		
	
	/**
	 * Binds over RMI to /ism/target/SRC2_ followed by the name, using a null context; any failure,
	 * including the lookup, is wrapped with code -1.
	 */
	public byte[] requestToOnlineSource(String onlineSourceName, byte[] requestBytes) throws BatchJobException
	{
		try
		{
			if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) 			
				DefaultLogger.logV("target : /ism/target/SRC2_" + onlineSourceName);

			GenericService stub = (GenericService) PortableRemoteObject.narrow(
					PortLib.getRMIBinding("/ism/target/SRC2_" + onlineSourceName, null, GenericService.class), GenericService.class);

			CallData cd = (CallData)CallEnv.current();
			// A fixed two minutes, whatever batch.orbtimeout is set to.
			cd.milliTimeout(120000);
			return stub.invoke(requestBytes);
		}
		catch(Exception e)
		{
			DefaultLogger.logE("failed to request to server");
			throw new BatchJobException(-1, e);			
		}
	}
	
	@Override
	public void send(String remoteJobSeq, byte[] eventBytes) throws BatchJobException {
		String queueName = null;
		try {
			queueName = QueueMessenger.findQueueName(remoteJobSeq);
			// A name with no queue fails with BAT_TARGET_COMMON; this exception is rethrown
			// unchanged below, and other exceptions get the same code with the cause attached.
			if (queueName == null) {
				DefaultLogger.logE("failed to find queue with name [" + remoteJobSeq + "]");
				throw new BatchJobException(ErrorCode.BAT_TARGET_COMMON);
			}
			
			QueueMessenger.putMessage(queueName, eventBytes);
		} catch (Exception e) {
			if (e instanceof BatchJobException) throw (BatchJobException)e;
			throw new BatchJobException(ErrorCode.BAT_TARGET_COMMON, e);
		}
	}	
}
