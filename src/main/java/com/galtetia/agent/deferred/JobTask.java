/*
 * Base TimerTask scheduled by Job; subclasses supply request, send and manage. Command methods set
 * or clear _canceled and pass a JobCommand name to manage. When the timer fires, run does nothing
 * if cancelled, skips the request when the local job's state is not RUN, and otherwise calls
 * request. Whenever run ends with a result, including a failure result built from an exception, it
 * reports that result's interval to the notifier, which for Job schedules the next run.
 */
package com.galtetia.agent.deferred;

import com.galtetia.common.context.RuntimeContext;
import com.galtetia.common.context.RuntimeContextFactory;
import com.galtetia.common.logger.DefaultLogger;

import java.util.TimerTask;

public abstract class JobTask extends TimerTask {

	protected String _jobId;
	
	/**
	 * Set by cancel, pause and close, cleared by start and resume, and checked once at the top of
	 * run.
	 */
	protected boolean _canceled = false;
	
	protected long _created;
	
	/**
	 * Set just before each request call.
	 */
	protected long _lastExecuted;
	
	protected String _managerName;
	
	protected Notifier _notifier = null;

	private Manager _manager;
		
	public JobTask() {
		_created = System.currentTimeMillis();
	}
	
	public JobTask(Notifier notifier) {
		_notifier = notifier;
		_created = System.currentTimeMillis();
	}
	
	public void setNotifier(Notifier notifier) {
		_notifier = notifier;
	}
	
	public void setJobId(String jobId) {
		_jobId = jobId;
	}
	
	public String getJobId() {
		return _jobId;
	}
	
	public void setManagerName(String mgrName) {
		_managerName = mgrName;
	}

	public String getManagerName() {
		return _managerName;
	}
	
	public Manager getManager() {
		return _manager;
	}	
	
	public void setManager(Manager manager) {
		this._manager = manager;
	}	
	
	/**
	 * Always returns true; the superclass return value is discarded.
	 */
	@Override
	public boolean cancel() {
		super.cancel();
		_canceled = true;
		return _canceled;
	}

	/**
	 * Returns true after sending PAUSE, while resume returns false and close returns true.
	 */
	public boolean pause(Job job) {
		_canceled = true;
		manage(JobCommand.COMMAND_PAUSE, job);
		return _canceled;
	}
	
	public boolean resume(Job job) {
		_canceled = false;
		manage(JobCommand.COMMAND_RESUME, job);
		return _canceled;
	}
	
	public boolean close(Job job) {
		_canceled = true;
		manage(JobCommand.COMMAND_STOP, job);
		return _canceled;
	}
	
	public boolean start(Job job) {
		_canceled = false;
		manage(JobCommand.COMMAND_START, job);
		return true;
	}
	
	public boolean change_sequence(Job job) {
		manage(JobCommand.COMMAND_CHSEQ, job);
		return true;
	}
	
	public boolean change_date(Job job) {
		manage(JobCommand.COMMAND_CHDATE, job);
		return true;
	}
	
	
	public boolean clear(Job job) {
		manage(JobCommand.COMMAND_CLEAR, job);
		return true;
	}
	
	/**
	 * Runs once per timer firing on the Timer thread; the runtime context type is set before any
	 * checks and cleared on every exit path.
	 */
	public void run() {
		Job res = null;
		Job localJob = null;
		RuntimeContext context = RuntimeContextFactory.getRuntimeContext();
		context.set(RuntimeContext.CONTEXT_TYPE, "deferred-scheduler");
		// Returning here skips the notifier, so a cancelled task does not reschedule its Job.
		if(_canceled) {
			//canceled
			if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
				DefaultLogger.logN("[" + _jobId + "][job canceled]");
			RuntimeContextFactory.clearRuntimeContext();
			return;
		}
		try {
			//get Manager object.
			if(_manager == null)
				_manager = Manager.getInstance(_managerName);
			//get local job list and check job
			localJob = _manager.getJobListManager().getLocalJob(_jobId);
			// With a non-RUN state the return still passes through finally with res as the local
			// job, so the Job is rescheduled with the local job's interval and keeps checking.
			if(localJob != null) {
				if(!Job.STATE_RUN.equalsIgnoreCase(localJob.getState())) {
					//job is now pause or stop. ignore this job and set not to run
					if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
						DefaultLogger.logN("[" + _jobId + "] job status is not " + Job.STATE_RUN + "[" + localJob.getState() + "]");
					res = localJob;
					return;
				}        				
			}
			else {
				// A missing local job is only logged; the request is still sent.
				DefaultLogger.logW("[" + _jobId + "] job from list manager is null");
			}
			if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
				DefaultLogger.logV("[" + _jobId + "] job from list manager is not null");
			if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
				DefaultLogger.logN("[" + _jobId + "] send request to deferred manager");
			_lastExecuted = System.currentTimeMillis();
			// A null result means no notification, so the Job is not rescheduled.
			res = request();
			if(res != null && DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
				DefaultLogger.logN("[" + _jobId + "] result is success ?[" + res.getResult() + "] interval = " + res.getInterval());
		}
		catch(Throwable t) {
			// Catches any Throwable, including a failed Manager lookup. Example: with no local
			// job, a new Job is built with interval -1 and _FAILED, which Job.schedule later turns
			// into 60 seconds.
			DefaultLogger.logE(t, "JobTask. failed to request to server");
			if(localJob == null) {
				res = new Job();
				res.setJobId(_jobId);
			}
			else
				res = localJob;
			res.setResult(Job._FAILED);
			res.setManagerName(_managerName);
			res.setInterval(localJob != null ? localJob.getInterval() : -1 );
			res.setSequence(null);
			res.setState(null);
		}
		finally {
			// Reached after a normal run, the non-RUN early return and a caught failure.
			if(res != null) {
				if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
					DefaultLogger.logV("[" + _jobId + "] result is success?[" + res.getResult() +"]");
				// notify to caller if exists
				if(_notifier != null) {
					if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
						DefaultLogger.logV("[" + _jobId + "] local job doesn't exist. use return result to set next interval " + res.getInterval());
					_notifier.finished(res.getInterval());
				}
				if(DefaultLogger.getLevel() >= DefaultLogger.TRACE)	
				    DefaultLogger.logT("< JobStatus.run()");	
			}
			if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)	
			    DefaultLogger.logV("[JobTask] current runtime context size : " + RuntimeContextFactory.size());
			RuntimeContextFactory.clearRuntimeContext();
		}
	}
	
	/**
	 * The returned Job's interval decides the delay before the next run.
	 */
	protected abstract Job request();
	
	protected abstract boolean send();
	
	/**
	 * Receives one of the JobCommand names together with the Job it concerns.
	 */
	protected abstract boolean manage(String command, Job job);
	
}
