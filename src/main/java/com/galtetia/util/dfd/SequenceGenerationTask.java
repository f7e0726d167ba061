/*
 * A timer task that generates one deferred job's sequence for a fixed business date on each tick.
 * Each run first walks the rule cache from the job's integration service to its first system, that
 * system's first application and its database application. It stops with a logged error if any
 * link is missing, and stops quietly if the auto-generate flag is off. Only then does it build a
 * SourceAction and generate the sequence, and it finally logs heap use.
 */
package com.galtetia.util.dfd;

import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.exception.ISMException;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.deferred.action.db.SourceAction;
import com.galtetia.deferred.util.DeferredUtil;
import com.galtetia.rule.cache.RuleCacheManager;
import com.galtetia.rule.entity.AppSystem;
import com.galtetia.rule.entity.Application;
import com.galtetia.rule.entity.IntegrationService;
import com.galtetia.rule.entity.application.DBApplication;
import com.galtetia.rule.entity.constant.Constants;
import com.galtetia.rule.entity.integration.DeferredService;
import com.galtetia.rule.entity.system.ApplicationInfo;

import java.util.TimerTask;

final public class SequenceGenerationTask extends TimerTask {
	/**
	 * Integration name the task was built for; it is also passed to SourceAction as the source
	 * name.
	 */
	private String jobId;
	/**
	 * Fixed at construction, so every run uses the same business date.
	 */
	private String bizDate;
	/**
	 * Fetched on the first run and reused by later runs of the same task.
	 */
	private RuleCacheManager cacheManager = null;

	/**
	 * construct with expected processing target 
	 * @param intgName integration name
	 * @param bizDate business date string
	 */
	public SequenceGenerationTask(String intgName, String bizDate) {
		jobId = intgName;
		this.bizDate = bizDate;
	}

	/**
	 * validates the job's service, system and application information
	 * and generates the sequence for the business date
	 */
	@Override
	final public void run() {
		SourceAction sourceAction;
		String intgSource = jobId;
		String databaseKey = "";
		
		try {
			
			if (cacheManager == null) {
				cacheManager = RuleCacheManager.getInstance("");
			}

			// check if the job is auto generation target
			IntegrationService intgService = cacheManager.getIntegrationService(jobId);
			// The flag is checked again on each tick, so a job switched off between controller
			// scans generates nothing before its timer is cancelled.
			DeferredService dfdSvc = intgService.getDeferredSvc();			
			
			// auto generate flag is off
			if (!dfdSvc.isAutoGenerate()) {
				if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
					DefaultLogger.logN("job " + jobId + " is not auto generation target.");
				}
				return;
			}
			
			// get system information
			String[] systemIds = intgService.getSystemIds();
			if (systemIds == null || systemIds.length <= 0) {
				throw new ISMException(ErrorCode.RULE_CACHE_NO_TARGET_SYSTEM, "no system exists in the service[" + jobId + "]");
			}
			
			// Only the first system id is used, and below only that system's first application
			// info is checked.
			AppSystem appSystem = cacheManager.getAppSystem(systemIds[0]);		
			
			ApplicationInfo[] appInfos = appSystem.getAppInfos();
			if (appInfos == null || appInfos.length <= 0
					|| appInfos[0] == null) {
				throw new ISMException(ErrorCode.RULE_CACHE_NO_TARGET_SYSTEM,
						"no application info exists in the system[" + systemIds[0] + "]");
			}
			
			// get application
			Application app = cacheManager.getApplicatgion(appInfos[0].getAppId());
			if (app == null) {
				throw new ISMException(ErrorCode.RULE_NO_MASTER_INFO, "no application  exists in the system[" + systemIds[0] + "][" + appInfos[0].getAppId() + "]");
			}
			
			// Any application type other than database aborts this run with
			// DFD_SOURCE_APPLICATION_ERROR, logged by the handler below.
			if (app.getApplicationType() != Constants.DB_APP) {
				throw new ISMException(ErrorCode.DFD_SOURCE_APPLICATION_ERROR, "application type is not database[" + systemIds[0] + "][" + appInfos[0].getAppId() + "]");
			}
			
			DBApplication dbapp = app.getDBApplication();
			if( dbapp == null) {
				throw new ISMException(ErrorCode.DFD_SOURCE_APPLICATION_ERROR, "no db application found[" + systemIds[0] + "][" + appInfos[0].getAppId() + "]");									
			}
		}
		catch (Exception e) {
			// Every validation failure lands here; the run ends without generating, and the timer
			// tries again on the next tick.
			DefaultLogger.logE(e, "failed to get integration service info " + jobId);
			return;
		}

		try {
			// generate sequence for the business date
			sourceAction = new SourceAction(databaseKey,intgSource);			
			sourceAction.init(null);
			// The condition string is DATE= followed by bizDate, and DeferredUtil derives the
			// target table name from the same job and date.
			sourceAction.generateSequence(databaseKey, "DATE="+bizDate, DeferredUtil.getSrcTableName(intgSource, bizDate) );
		} catch (Exception e) {
			// Generation failures are only logged; the memory report below still runs.
			DefaultLogger.logE(e, e.getMessage());
		}


		long mm = Runtime.getRuntime().freeMemory();
		long nn = Runtime.getRuntime().totalMemory();
		if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
			// Used heap in whole mebibytes, total minus free: e.g. 256 MiB total with 200 MiB free
			// logs 56m.
			DefaultLogger.logV("memory used " + ((nn - mm) / (1024 * 1024)) + "m");
		}
		
		return;
	}
}
