/*
 * Runs a telnet task for a configured target system by passing the task info to a new
 * TelnetHandler built from a job id and the inherited interface id. init is expected to run first:
 * it gets the project's rule cache manager on first use, loads the target system, and throws a
 * TargetException when that lookup fails or the system lists no applications. The other
 * target-action operations only return null or zero here.
 */
package com.galtetia.deferred.action.telnet;

import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.exception.ErrorMessage;
import com.galtetia.common.handler.TelnetHandler;
import com.galtetia.common.handler.TelnetResultInfo;
import com.galtetia.common.handler.TelnetTaskInfo;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.deferred.action.AbstractTargetAction;
import com.galtetia.deferred.action.DBJobReturn;
import com.galtetia.deferred.action.TargetResult;
import com.galtetia.deferred.exception.DeferredException;
import com.galtetia.deferred.exception.TargetException;
import com.galtetia.rule.cache.RuleCacheManager;
import com.galtetia.rule.entity.system.ApplicationInfo;
import com.galtetia.rule.exception.RuleInterfaceException;

import java.util.HashMap;
import java.util.List;

public class TelnetTaskAction extends AbstractTargetAction {
	/**
	 * Stays null until setJobId is called or until execute copies _interfaceId into it.
	 */
	private String  jobId = null;
	
	public TelnetTaskAction() {
	}
	
	public void setJobId(String jobId) {
		this.jobId = jobId;
	}
	
	/**
	 * A fresh handler is made on every call, and any exception it throws is rethrown unchanged.
	 */
	public TelnetResultInfo execute(TelnetTaskInfo args) throws Exception {
		try {
			TelnetHandler _handler = null;
			
			// The fallback is stored in the field, so later calls keep using the interface id
			// unless setJobId replaces it.
			if(jobId == null) jobId = _interfaceId;
			
			_handler = new TelnetHandler(jobId, _interfaceId);
			
			return _handler.execute(args);
		} catch (Exception e) {
			throw e;
		}
	}
	
	public TargetResult execute(int sectionNum, List targetData,
			AbstractTargetAction action, String trx,  String timestamp)
			throws DeferredException {
		return null;
	}

	public TargetResult executeFromFile(int dataSize, String filePath,
			AbstractTargetAction action, String trx, String timestamp, int ds)
			throws DeferredException {
		return null;
	}

	/**
	 * Forwards to the six-argument overload with 0 as the last argument and keyMsg in the filePath
	 * position, so this also returns null.
	 */
	public TargetResult executeFromFile(int ds, String keyMsg,
			AbstractTargetAction action, String trxCode, String from)
			throws DeferredException {
		return executeFromFile(ds, keyMsg, action, trxCode, from, 0);
	}

	 
	public DBJobReturn executeSection(List targetData, int jobId)
			throws DeferredException {
		return null;
	}

	public int getResults(String table, Object[] sqlParam) throws Exception {
		return 0;
	}

	public void init() throws DeferredException {
		try {
			// The manager is looked up once and reused by later init calls on the same instance.
			if( _manager == null) {
				_manager = RuleCacheManager.getInstance(_projectName);
			}

			_target = _manager.getAppSystem(_systemId);
		} catch (RuleInterfaceException e) {
			throw new TargetException(e.getErrorCode(), "failed to get target system information", e);
		}

		ApplicationInfo[] appInfos = _target.getAppInfos();
		 
		// A missing or empty application list is reported with the FTP no-server error code and
		// its standard message.
		if( appInfos == null || appInfos.length == 0) {
			throw new TargetException(ErrorCode.FTP_NO_SERVER_INFO,
					ErrorMessage.getMessage(ErrorCode.FTP_NO_SERVER_INFO));
		}
		
		// Checking the level first avoids building the log string when verbose logging is off.
		if( DefaultLogger.getLevel() >= DefaultLogger.VERBOSE ) {
			DefaultLogger.logV(new StringBuilder("[").append(_interfaceId).append("]")
					.append(" target system length = ").append(appInfos.length).toString());
		}
	}

	public HashMap transform(List dataList) throws DeferredException {
		return null;
	}
}
