/*
 * Talks to a job manager through routers. request sends a "process" Request for the current job id
 * through OpRouterImpl to the manager name, optionally prefixed, and returns the Job from the
 * reply. manage forwards an action with a Job through MgmRouterImpl. send does no work and reports
 * success.
 */
package com.galtetia.bw.deferred;

import com.galtetia.agent.deferred.Job;
import com.galtetia.agent.deferred.JobTask;
import com.galtetia.agent.deferred.Notifier;
import com.galtetia.bw.router.deferred.MgmRouterImpl;
import com.galtetia.bw.router.deferred.OpRouterImpl;
import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.logger.Log4Jennifer;
import com.galtetia.common.util.Utility;
import com.galtetia.deferred.exception.DeferredException;
import com.galtetia.deferred.routing.DFDRouter;
import com.galtetia.rule.repository.Request;

public class BWJobTask extends JobTask {
	protected String _prefix = null;

	public BWJobTask() {
		super();
	}

	public BWJobTask(Notifier notifier) {
		super(notifier);
	}

	protected Job request() {
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
			DefaultLogger.logT("> BWJobTask.request()");

		Job job = null;

		Log4Jennifer.INFID(_jobId);

		Request req = new Request();
		req.setInterfaceName("process");
		req.setParams(new Object[] { _jobId });

		DFDRouter router = new OpRouterImpl();

		try {
			// A null prefix counts as empty. For example, prefix "/ism/dfd/" and manager "M1" give
			// target "/ism/dfd/M1".
			String target = (_prefix == null ? "" : _prefix) + _managerName;
			DefaultLogger.logN("request target [{}] ", target);
			byte[] ret = router.route(target, req);

			if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
				DefaultLogger.logV("BWJobTask return length ["
						+ ret.length + "]");
			Object obj = Utility.getObject(ret);
			if (obj == null) {
				throw new DeferredException(ErrorCode.DFD_ROUTING_ERROR,
						"return job result is null");
			} else if (obj instanceof Job) {
				job = (Job) obj;
				if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
					DefaultLogger.logV("[" + _jobId
							+ "] BWJobTask returned job interval "
							+ job.getInterval());
			} else {
				// A reply of another type is only logged, so null is returned.
				DefaultLogger.logW("BWJobTask return Object is not "
						+ Job.class.getName() + " : "
						+ obj.getClass().getName());
			}
		} catch (DeferredException e) {
			// A routing failure yields a failed placeholder Job (interval -1, null sequence and
			// state) instead of propagating.
			DefaultLogger.logE(e, "failed to reqeust to server");
			job = new Job();
			job.setResult(Job._FAILED);
			job.setJobId(_jobId);
			job.setManagerName(_managerName);
			job.setInterval(-1);
			job.setSequence(null);
			job.setState(null);
		}

		return job;
	}

	protected boolean send() {
		return true;
	}

	protected boolean manage(String action, Job job) {
		Request req = new Request();
		req.setInterfaceName(action);
		req.setParams(new Object[] { job });

		DFDRouter router = new MgmRouterImpl();
		try {
			router.route(_managerName, req);
		} catch (DeferredException e) {
			DefaultLogger.logE(e, "failed to send command");
		}

		// Returns true even when routing failed.
		return true;
	}
}
