/*
 * Forwards serialized batch requests to the systems named by rules and returns each reply as
 * serialized bytes. collect, count, task and update each unpack a Request's positional parameters
 * and build a new Request. They pass it to requestX, which picks a proxy system through
 * getProxySystem and tries another candidate when the router reports error code 8. The endReached
 * flag is shared by requestX, getProxySystem and compareTargetSystems to end that loop. collect
 * records the router's active index, which update passes on, so update sends 0 until a collect has
 * run. Exceptions caught in these four methods are returned as a serialized unsuccessful
 * JobResult.
 */
package com.galtetia.batch.job;

import com.galtetia.batch.exception.BatchJobException;
import com.galtetia.common.Common;
import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.exception.ErrorMessage;
import com.galtetia.common.exception.ISMException;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.task.TaskInfo;
import com.galtetia.common.util.ISMClassLoader;
import com.galtetia.common.util.Utility;
import com.galtetia.rule.cache.RuleCacheManager;
import com.galtetia.rule.entity.AppSystem;
import com.galtetia.rule.entity.Application;
import com.galtetia.rule.entity.IntegrationService;
import com.galtetia.rule.entity.ServiceTemplete;
import com.galtetia.rule.entity.constant.Constants;
import com.galtetia.rule.entity.servicemap.ServiceEntity;
import com.galtetia.rule.entity.servicemap.ServiceRoute;
import com.galtetia.rule.entity.system.ApplicationInfo;
import com.galtetia.rule.exception.RuleInterfaceException;
import com.galtetia.rule.repository.Request;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

public class JobController {
	/**
	 * Router's active index after the last collect; 0 before any collect, and sent to the router
	 * only by update.
	 */
	private int _domainIndex;
	private RuleCacheManager _rmgr;
	private BatchRouter _router;
	/**
	 * Set true on success, or when no other routing candidate is left; reset at the start of each
	 * requestX call.
	 */
	private boolean endReached;

	public JobController(String domainId)
			throws RuleInterfaceException, ISMException{
		_domainIndex = 0;
		_rmgr = null;
		_router = null;
		endReached = false;

		if(_rmgr == null)
			_rmgr = RuleCacheManager.getInstance(domainId);

		// The router class is named by the batch.router.class property; if it does not implement
		// BatchRouter the cast throws ClassCastException.
		_router = (BatchRouter)ISMClassLoader.newInstance(Common.getProperty("batch.router.class"));
	}

	public byte[] collect(byte[] req){
		if(DefaultLogger.getLevel() >= DefaultLogger.TRACE)
			DefaultLogger.logT("> JobController.collect(byte[])");

		long startTime = System.currentTimeMillis();
		byte[] bytes = null;

		try{
			// req must hold a serialized Request whose params carry ten values in the order read
			// below; a wrong type or short array throws, and the catch returns a failed JobResult.
			Request r = (Request)Utility.getObject(req);

			Object[] params = r.getParams();
			String jobID			= (String)params[0];
			String ruleID			= (String)params[1];
			String[] filenames		= (String[])params[2];
			String query			= (String)params[3];
			Integer seq				= (Integer)params[4];
			Integer retry			= (Integer)params[5];
			Long totalCount			= (Long)params[6];
			Integer jobIndex        = (Integer)params[7];
			Hashtable props			= (Hashtable)params[8];
			Boolean direct			= (Boolean)params[9];

			if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
				DefaultLogger.logN("collect"
						+ "[JobID=" + jobID
						+ "][RuleID=" + ruleID
						+ "][Filenames=" + filenames
						+ "][QueryParam=" + query
						+ "][SEQ=" + seq.intValue()
						+ "][Retry=" + retry
						+ "][TotalCount=" + totalCount
						+ "][JobIndex=" + jobIndex
						+ "][direct=" + direct +"]");

			IntegrationService is = _rmgr.getIntegrationService(ruleID);
			// Only the first system ID of the integration service is used.
			String systemID = is.getSystemIds()[0];

			Request request = new Request();
			request.setInterfaceName("collect");
			// Each Class entry types the param at the same position in the array set below, so
			// both arrays must change together.
			request.setClazz(new Class[]{String.class, String.class, String[].class, String.class, Integer.class, Integer.class, Long.class, Integer.class, Hashtable.class, Boolean.class});
			request.setParams(new Object[]{jobID, ruleID, filenames, query, seq, retry, totalCount, jobIndex, props, direct});

			// Source requests send -1 as the domain index, with isSource true and two-phase commit
			// off.
			bytes = requestX(systemID, request, "collect", -1, true, false);

			// Saved for later update calls, which send it to the router instead of -1.
			_domainIndex = _router.getActiveIndex();

			JobResult result = (JobResult)Utility.getObject(bytes);

			// Only results of type 2 have their file names logged, one line each, at verbose
			// level.
			if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE && result.getType() == 2){
				String[] fnames = result.getFilenames();
				for(int i = 0; i < fnames.length; i++)
					DefaultLogger.logV(">>> Collect - " + fnames[i]);
			}
			DefaultLogger.logN("collect elapsed=[" + (System.currentTimeMillis() - startTime) + "]ms");
		}catch(Exception e){
			DefaultLogger.logE(e, e.getMessage());

			// The exception travels inside the result, so the caller gets it in the returned bytes
			// rather than as a thrown error.
			JobResult result = new JobResult();
			result.setSuccess(false);
			result.setException(e);
			bytes = Utility.getBytes(result);
		}

		if(DefaultLogger.getLevel() >= DefaultLogger.TRACE)
			DefaultLogger.logT("< JobController.collect(byte[])");
		return bytes;
	}

	public byte[] count(byte[] req){
		if(DefaultLogger.getLevel() >= DefaultLogger.TRACE)
			DefaultLogger.logT("> JobController.count(byte[])");

		long startTime = System.currentTimeMillis();
		byte[] bytes = null;
		// Declared outside the try so the catch can hand the caller's properties back with the
		// failure.
		Hashtable props = null;

		try{
			Request r = (Request)Utility.getObject(req);

			Object params[] = r.getParams();
			String jobID		= (String)params[0];
			String ruleID		= (String)params[1];
			String filename		= (String)params[2];
			String query		= (String)params[3];
			Integer seq			= (Integer)params[4];
			Integer retry		= (Integer)params[5];
			props				= (Hashtable)params[6];

			if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
				DefaultLogger.logN("count"
						+ "[JobID=" + jobID
						   + "][RuleID=" + ruleID
						   + "][Filename=" + filename
						   + "][QueryParam=" + query
						   + "][SEQ=" + seq.intValue()
						   + "][Retry=" + retry.intValue()
						   + "]");

			IntegrationService is = _rmgr.getIntegrationService(ruleID);
			String systemID = is.getSystemIds()[0];

			Request request = new Request();
			request.setInterfaceName("count");
			request.setClazz(new Class[]{String.class, String.class, String.class, String.class, Integer.class, Integer.class, Hashtable.class});
			request.setParams(new Object[]{jobID, ruleID, filename, query, seq, retry, props});

			bytes = requestX(systemID, request, "count", -1, true, false);

			JobResult result = (JobResult)Utility.getObject(bytes);

			if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
				DefaultLogger.logN("count[" + result.getTotalCount() +
								   "] elapsed[" + (System.currentTimeMillis() - startTime) + "]ms");
		}catch(Exception e){
			DefaultLogger.logE(e, e.getMessage());

			JobResult result = new JobResult();
			result.setSuccess(false);
			result.setException(e);
			if(props != null){
				result.setProperties(props);
			}

			bytes = Utility.getBytes(result);
		}

		if(DefaultLogger.getLevel() >= DefaultLogger.TRACE)
			DefaultLogger.logT("< JobController.count(byte[])");
		return bytes;
	}

	/**
	 * Deserializes the whole Request only to read its interface name; the params are not read.
	 */
	public String getMethod(byte[] req){
		Request r = (Request)Utility.getObject(req);
		return r.getInterfaceName();
	}

	public byte[] task(byte[] req){
		if(DefaultLogger.getLevel() >= DefaultLogger.TRACE)
			DefaultLogger.logT("> JobController.task(byte[])");

		long startTime = System.currentTimeMillis();
		byte[] bytes = null;

		try{
			Request r = (Request)Utility.getObject(req);

			Object[] params = r.getParams();
			String jobID = (String)params[0];
			String ruleID = (String)params[1];
			TaskInfo task = (TaskInfo)params[2];
			// The task's own system ID, not the integration service's, decides where the task is
			// sent.
			String appID = task.getSystemID();

			if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
				DefaultLogger.logN("task"
						   + "[JobID=" + jobID
						   + "][RuleID=" + ruleID
						   + "][Task " + task
						   + "][APP ID=" + appID
						   + "]");

			// task type 3 is sent straight to the online source
			if(task.getTaskType() == 3){
				// The raw message bytes go straight to the router, with no proxy lookup, no retry
				// on error code 8 and no result logging; the router's reply is returned as is.
				bytes = _router.requestToOnlineSource(appID, task.getMessage());
			}else{
				Request request = new Request();
				request.setInterfaceName("job");
				request.setClazz(new Class[]{String.class, String.class, TaskInfo.class});
				request.setParams(new Object[]{jobID, ruleID, task});

				// Other task types are wrapped as a "job" request and routed like a source
				// request.
				bytes = requestX(appID, request, "task", -1, true, false);
		
				JobResult result = (JobResult)Utility.getObject(bytes);
				if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
					DefaultLogger.logN(">>> Task (" + result.isSuccess() + ") - " + task);
			}
			DefaultLogger.logN("task elapsed=[" + (System.currentTimeMillis() - startTime) + "]ms");
		}catch(Exception e){
			DefaultLogger.logE(e, e.getMessage());

			JobResult result = new JobResult();
			result.setSuccess(false);
			result.setException(e);

			bytes = Utility.getBytes(result);
		}

		if(DefaultLogger.getLevel() >= DefaultLogger.TRACE)
			DefaultLogger.logT("< JobController.task(byte[])");
		return bytes;
	}

	public byte[] update(byte[] data){
		if(DefaultLogger.getLevel() >= DefaultLogger.TRACE)
			DefaultLogger.logT("> JobController.update(byte[])");

		long startTime = System.currentTimeMillis();
		byte[] bytes = null;

		try{
			Request r = (Request)Utility.getObject(data);

			Object[] params = r.getParams();
			String jobID = (String)params[0];
			String ruleID = (String)params[1];
			String filename = (String)params[2];
			// Index of the service whose routes are being followed; the walk starts at service 0
			// of the template.
			int srvIdx = 0;
			Integer seq = (Integer)params[3];
			Integer retry = (Integer)params[4];
			Long totalCount = (Long)params[5];
			Integer jobIndex = (Integer)params[6];
			String cols = (String)params[7];
			Integer jobType = (Integer)params[8];
			Hashtable props = (Hashtable)params[9];
			// A null job type becomes 0; otherwise its value is sent in the int slot of each
			// update.
			int indexForTotal = 0;
			if(jobType != null)
				indexForTotal = jobType;

			if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
				DefaultLogger.logN("update"
						   + "[JobID=" + jobID
						   + "][RuleID=" + ruleID
						   + "][Filename=" + filename
						   + "][SEQ=" + seq.intValue()
						   + "][Retry=" + retry
						   + "][TotalCount=" + totalCount
						   + "][JobIndex=" + jobIndex
						   + "]");

			JobResult result = new JobResult();
			String[] fnames = null;
			ArrayList filenameList = new ArrayList();

			IntegrationService is = _rmgr.getIntegrationService(ruleID);
			ServiceTemplete st = _rmgr.getServiceTemplete(is.getServiceTempleteId());
			ServiceEntity[] srvs = st.getServices();
			String[] systemIDs = is.getSystemIds();

			filenameList.add(filename);
			int target = 0;
			// follow the service routes until a service without routes is reached
			while(true){

				// Example: if service 0 routes to services 1 and 2, two updates are sent, seq 0 to
				// systemIDs[1] and seq 1 to systemIDs[2], and the walk continues from service 2.
				// If service 0 has no routes, nothing is sent and null is returned.
				ServiceRoute[] srs = srvs[srvIdx].getServiceRoutes();
				if(srs == null || srs.length <= 0)
					break;

				String[] previousFiles = (String[])filenameList.toArray(new String[0]);
				for(int k = 0; k < srs.length; k++){
					// Every route receives the caller's original filename, not a file produced by
					// an earlier route.
					String fname = filename;
					target = srs[k].getTargetServiceIndex();

					if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
						DefaultLogger.logN("target index for update : " + target);

					Request request = new Request();
					request.setInterfaceName("update");
					request.setClazz(new Class[]{String.class, String.class, String.class, Integer.class, Integer.class, Integer.class, Integer.class, String.class, Integer.TYPE, Hashtable.class, Integer.TYPE, ServiceEntity.class});
					// The route position k fills the seq slot in place of the incoming seq, and
					// srvIdx names the service the route leaves from.
					request.setParams(new Object[]{jobID, ruleID, fname, new Integer(k), retry, totalCount, jobIndex, cols, new Integer(indexForTotal), props, new Integer(srvIdx), srvs[target]});

					// Checked per route just before sending, so an async target ends the walk with
					// an exception even after earlier routes were updated.
					if(srvs[target].getSyncType() == 1)
						throw new BatchJobException(ErrorCode.BAT_TARGET_COMMON, "Async type is not supported. change Pattern [ACK Transfer].");
					
					// Target requests send the domain index saved by collect, are not source
					// requests, and use the service's two-phase commit setting; bytes keeps the
					// latest reply, which update returns on success.
					result = (JobResult)Utility.getObject(bytes = requestX(systemIDs[target], request, "update", _domainIndex, false, is.isTwoPhaseCommit()));
					if(!result.isSuccess()){
						BatchJobException ex;
						Exception e = result.getException();
						if(e != null){
							// An ISMException keeps its own error code; any other cause, or no
							// cause, is reported as JOB_PROC_UPDATE_FAIL for this job.
							if(e instanceof ISMException)
								ex = new BatchJobException(((ISMException)e).getErrorCode(), e.getMessage(), e);
							else
								ex = new BatchJobException(ErrorCode.JOB_PROC_UPDATE_FAIL, ErrorMessage.getMessage(ErrorCode.JOB_PROC_UPDATE_FAIL, jobID), e);
						}else{
							ex = new BatchJobException(ErrorCode.JOB_PROC_UPDATE_FAIL, ErrorMessage.getMessage(ErrorCode.JOB_PROC_UPDATE_FAIL, jobID));
						}
						throw ex;
					}

					fnames = result.getFilenames();

					if(previousFiles.length > 0 && fnames != null && fnames.length > 0)
						filenameList.add(fnames[0]);
				}
				// The walk continues only from the last route's target; targets of earlier routes
				// are not followed further.
				srvIdx = target;
			}

			DefaultLogger.logN("update elapsed=[" + (System.currentTimeMillis() - startTime) + "]ms");
		}catch(Exception e){
			// Unlike the other methods, this failure is not logged; it is only returned in the
			// result.
			JobResult result = new JobResult();
			result.setSuccess(false);
			result.setException(e);

			bytes = Utility.getBytes(result);
		}

		if(DefaultLogger.getLevel() >= DefaultLogger.TRACE)
			DefaultLogger.logT("< JobController.update(byte[])");
		return bytes;
	}

	/**
	 * Returns the index into targetSystemIDs of a candidate not in the excluded list, chosen by
	 * the current millisecond modulo the candidate count. Example: targets [A, B, C] with B
	 * excluded give indices [0, 2]; an even millisecond picks A and an odd one picks C. The array
	 * size assumes each excluded ID appears once in targetSystemIDs. With fewer than two
	 * candidates it sets endReached, so requestX stops after this try.
	 */
	private int compareTargetSystems(String[] targetSystemIDs, String[] exludedSystemIDs){
		int[] indices = new int[targetSystemIDs.length - exludedSystemIDs.length];

		int idx = 0;
		for(int i = 0; i < targetSystemIDs.length; i++){
			boolean exist = false;

			for(int  j = 0; j < exludedSystemIDs.length; j++){
				if(targetSystemIDs[i].equals(exludedSystemIDs[j])){
					exist = true;
				}
			}

			if(!exist){
				indices[idx++] = i;
				
				if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
					DefaultLogger.logT(targetSystemIDs[i] + " is included in the target list");
			}
		}
		
		if(indices.length < 2){
			endReached = true;
		}

		return indices[(int)(System.currentTimeMillis() % indices.length)];
	}
	
	/**
	 * Picks the system that receives a request for appID and sets endReached whenever no
	 * alternative is left. It falls back to appID when the lookup fails or a two-phase target is a
	 * DB application. Otherwise it uses the system's batch source or target proxy if set. Failing
	 * that, it picks from batch.commonprocess.file or batch.commonprocess.db, skipping
	 * noTargetList, and uses appID last.
	 */
	private String getProxySystem(String appID, boolean isSource, String reason, boolean isTwoPhase, String[] noTargetList){
		if(DefaultLogger.getLevel() >= DefaultLogger.TRACE)
			DefaultLogger.logT("> JobController.getTargetSystem(String, boolean, String, boolean, String[])");

		AppSystem asystem = null;
		Application app = null;
		try{
			asystem = _rmgr.getAppSystem(appID);
			// Only the first application info of the system decides the application type.
			ApplicationInfo ai = asystem.getAppInfos()[0];
			String applicationID = ai.getAppId();
			app = _rmgr.getApplicatgion(applicationID);
		}catch(RuleInterfaceException e){
			DefaultLogger.logE(e, "failed to get proxy system. use system id rule defined.");
			endReached = true;
			return appID;
		}
				
		if(!isSource && app.getApplicationType() == Constants.DB_APP && isTwoPhase){
			DefaultLogger.logV("target system type[DB], 2 Phase commit rule.");
			endReached = true;
			return appID;
		}
						
		String proxySysID = null;
		
		// isSource picks which proxy field applies; a non-empty value takes priority over the
		// configured lists.
		if((proxySysID = isSource? asystem.getBatchSourceProxySystem() : asystem.getBatchTargetProxySystem()) != null &&
			proxySysID.length() > 0){
			if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
				DefaultLogger.logN("proxy " + (isSource ? "source" :"target") + " system is defined. use proxy " +
					"source system for " + reason + " request. " +
					  "rule - [" + appID + "] proxy - ["+proxySysID+"]");
			endReached = true;
		}else{
			String commonKey = null;
			
			if(app.getApplicationType() == Constants.FILE_APP)
				commonKey = Common.getProperty("batch.commonprocess.file");
			else if(app.getApplicationType() == Constants.DB_APP){
				// For DB applications a false batch.commonprocess.db.target turns off the
				// configured list for source and target requests alike.
				if(!Common.getPropertyBoolean("batch.commonprocess.db.target")){
					DefaultLogger.logV("target system type[DB], batch.commonprocess.db.target property is false.");
					endReached = true;
					return appID;
				}
				commonKey = Common.getProperty("batch.commonprocess.db");
			}

			if(commonKey != null && commonKey.trim().length() != 0){
				// Entries are split on commas without trimming, so spaces around a comma become
				// part of an ID.
				String[] targets = commonKey.split(",");
				int target = compareTargetSystems(targets, noTargetList);
				
				if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
					DefaultLogger.logN("proxy " + (isSource ? "source" :"target") + " system is defined in configuration file. use proxy " +
						"source system for " + reason + " request. " +
						  "rule - [" + appID + "] proxy - ["+targets[target]+"]");
				
				proxySysID = targets[target];
			}else{
				// Applications that are neither file nor DB, or an empty list, use appID with no
				// further candidates.
				endReached = true;
				proxySysID = appID;
			}
		}

		// Covers an empty entry picked from the list, such as one between two adjacent commas.
		if(proxySysID == null || proxySysID.length() == 0){
			endReached = true;
			proxySysID = appID;
		}
		if(DefaultLogger.getLevel() >= DefaultLogger.TRACE)
			DefaultLogger.logT("< JobController.getTargetSystem(String, boolean, String, boolean, String[])");
		return proxySysID;
	}

	/**
	 * Sends r to a routed system, one router attempt per target. When the router fails with error
	 * code 8 while getProxySystem left other candidates, the failed ID is excluded and a new
	 * target is chosen. Any other error, or code 8 with no candidate left, is rethrown. Example:
	 * with list A,B,C and A failing, the second try goes to B or C. If that also fails, the third
	 * try goes to the one left with endReached already set, so its failure is thrown.
	 */
	private byte[] requestX(String appID, Request r, String reason, int changedJobType, boolean isSource, boolean isTwoPhase)
		throws BatchJobException {
		
		byte[] bytes = null;
		Vector v = new Vector();
		
		// Reset for each call, since an earlier call leaves it true.
		endReached = false;
		while(!endReached){
			String targetID = null;
			try{
				targetID = getProxySystem(appID, isSource, reason, isTwoPhase, (String[])v.toArray(new String[0]));
				// Passes 1 for maxmalRetry; trying other targets is left to this loop.
				bytes = _router.request(targetID, r, 1, changedJobType);
				endReached = true;
			}catch(BatchJobException ef){
				// error code 8: target found but not reachable, try another routing target
				if(!endReached && ef.getErrorCode() == 8){
					DefaultLogger.logW("routing target[" + targetID + "] found but failed. it may be not active. get other routing target");
					v.add(targetID);
					continue;
				}else{
					endReached = true;
					throw ef;
				}
			}
		}
		return bytes;
	}
}
