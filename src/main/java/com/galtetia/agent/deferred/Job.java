/*
 * Keeps one scheduled job and drives a JobTask for it through a java.util.Timer. The command
 * methods forward a JobCommand name to the task, creating one from the class named by the
 * "deferred.scheduler.class" property when needed; start and resume always replace it. After each
 * timer run the task calls finished through Notifier, which builds a fresh task and schedules the
 * next run after the interval from the run's result. A static Hashtable shared by every Job maps
 * job ids to JobStatus, and schedule reads it to skip a job marked RUNNING.
 */
package com.galtetia.agent.deferred;

import com.galtetia.common.Common;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.ISMClassLoader;
import com.galtetia.common.util.NameValue;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Timer;

public class Job implements Notifier, Serializable {

	private static final long serialVersionUID = 1L;

	public static int _LOCKED = 1;
	
	public static int _FREEED = 2;

	/**
	 * Result codes kept in _result; JobTask.run sets _FAILED on the result it builds when a
	 * request throws.
	 */
	public static int _SUCCEEDED = 1;
	
	public static int _FAILED = 2;
	
	/**
	 * JobTask.run compares this case-insensitively with the local job's state and skips the
	 * request for any other state.
	 */
	public static String STATE_RUN = "RUN";
	
	public static String STATE_PAUSE = "PAUSE";
	
	/**
	 * Seconds; schedule substitutes it when _interval is zero or negative and multiplies by 1000
	 * for the Timer delay.
	 */
	public static int DEFAULT_INTERVAL = 1 * 60;		//default interval : 1 minute	
	
	/**
	 * Static, so every Job shares one job-id-to-JobStatus table; setStatus and getStatus are its
	 * only readers and writers here.
	 */
	private static Hashtable taskList = new Hashtable();
	
	/**
	 * Loaded on the first loadTask call and then reused by all Job instances, so later changes to
	 * the property have no effect.
	 */
	private static Class _jobtaskClass;
	
	private String _jobId;
	
	private String _sequence;
	
	private int _interval;
	
	/**
	 * Transient like _timer, so a deserialized Job has no task or timer until loadTask and
	 * schedule run; a Timer will not accept a TimerTask that was already scheduled or cancelled,
	 * which is why rescheduling always builds a new task.
	 */
	private transient JobTask _task;
	
	private transient Timer _timer;
	
	protected String _prefix;
	
	private String _mgrName;
	
	private String _bizDate;
	
	private String _state;
	
	private NameValue[] _pairs;
		
	private int _status;
	
	private int _result;
	
	/**
	 * Set only at the end of schedule and cleared by pause, stop and cancel.
	 */
	private boolean _scheduled = false;
	
	private long _enteredTime;
	
	private Hashtable _params;
	
	private Manager _manager;
	
	private Job[] _children;
	
	public Manager getManager() {
		return _manager;
	}

	public void setManager(Manager manager) {
		this._manager = manager;
	}

	public void setJobId(String jobId) {
		this._jobId = jobId;
	}
	
	public void setSequence(String sequence) {
		this._sequence = sequence;
	}
	
	public void setInterval(int interval) {
		_interval = interval;
	}
	
	public void setScheduler(JobTask task) {
		this._task = task;
	}
	
	public void setStatus(int status) {
		_status = status;
	}
	
	public void setNameValues(NameValue[] pairs) {
		_pairs = pairs;
	}
	
	public void setManagerName(String name) {
		_mgrName = name;
	}

	public void setBizDate(String date) {
		_bizDate = date;
	}
	
	public void setState(String state) {
		_state = state;
	}
	
	public void setResult(int result) {
		_result = result;
	}
	
	public void setParams(Hashtable params) {
		_params = params;
	}
	
	public void setEnteredTime(long time) {
		_enteredTime = time;
	}
	
	public void setChildren(Job[] children) {
		_children = children;
	}
	
	/**
	 * Returns false only for a null job id, which also keeps a null key out of the status table.
	 * The old task and timer are discarded first, the START command goes to a new task, then
	 * schedule arms the timer.
	 */
	public boolean start() {
		if(_jobId == null) {
			DefaultLogger.logW("[" + _jobId + "]job is is null. failed to start job");
			return false;
		}
		//close existing task
		if(_task != null) {
			_task.cancel();
			_task = null;
		}
		closeTimer();
		//create new task object
		loadTask();
		//run job handling process
		_task.start(this);
		//reschedule timer
		schedule();
		// Logged after schedule, so a non-positive interval already shows as 60.
		if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
			DefaultLogger.logN("[" + _jobId + "][job will start after " + _interval + " secs]");
		return true;
	}
	
	/**
	 * The RESUME command goes to the new task before the old timer is closed and a new schedule is
	 * made.
	 */
	public void resume() {
		if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
			DefaultLogger.logN("[" + _jobId + "] received resume request");
		//close existing task
		if(_task != null)
			_task.cancel();
		_task = null;
		//create new task object
		loadTask();
		//start scheduling
		_task.resume(this);
		closeTimer();
		schedule();
	}
	
	/**
	 * Unlike stop, the cancelled task stays referenced, so later commands reuse it instead of
	 * loading another instance.
	 */
	public void pause() {
		if(_task == null)
			loadTask();
		_task.pause(this);
		//close task
		_task.cancel();
		closeTimer();
		_scheduled = false;
	}
	
	/**
	 * The task is cancelled first so a pending timer run sees _canceled and does nothing, then the
	 * STOP command is sent through close.
	 */
	public void stop() {
		if(DefaultLogger.getLevel() >= DefaultLogger.TRACE)
			DefaultLogger.logT("> Job.stop()");
		if(_task == null){
			//create task object
			loadTask();
		}
		// close task
		_task.cancel();
		_task.close(this);
		_task = null;
		closeTimer();
		_scheduled = false;
		if(DefaultLogger.getLevel() >= DefaultLogger.TRACE)
			DefaultLogger.logT("< Job.stop()");
	}
	
	/**
	 * Called by JobTask.run through Notifier after a run. Marking FINISHED clears any RUNNING
	 * entry so schedule does not bail out. Example: a failed run with no local job passes -1,
	 * schedule turns it into 60, and the next run fires after 60000 ms.
	 */
	public void finished(int interval) {
		if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
			DefaultLogger.logN("[" + _jobId + "] received job finished notification");
		if(_task != null) {
			_task.cancel();
			_task = null;
		}
		closeTimer();
		_interval = interval;
		//mark as finished
		setStatus(this, JobStatus.FINISHED);
		//rescheduling		
		loadTask();
		schedule_again();
	}
	
	private void schedule_again() {
		schedule();
	}
	
	/**
	 * Returns early when the host property disables scheduling or the status table shows RUNNING;
	 * otherwise schedules _task once and records SCHEDULED.
	 */
	public void schedule() {
		int status;
		//check for scheduler running 
		if(!scheduled()) {
			//scheduler thread is not running on this host.
			if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
				DefaultLogger.logN("[" + _jobId + "] job scheduler running flag is false. Job scheduler on this host should be stopped");
			return;
		}
		//check status for task
		if((status = getStatus(_jobId)) == JobStatus.RUNNING) {
			//task is already running or scheduled
			if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
				DefaultLogger.logN("[" + _jobId + "] job is already running or scheduled in another task");
			return;
		}
		//check task before reschedule
		if(_interval <= 0) {
			// Covers the -1 interval JobTask reports when a request fails with no local job.
			_interval = DEFAULT_INTERVAL;	//seconds
		}
		// start scheduling
		if(_interval == 1) {
			//set to minimum scheduling interval			
			if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
				DefaultLogger.logN("[" + _jobId + "] job has minimum interval seconds. job needs the shortest interval. set the interval to 100 ms");
			}
			//schedule with execution time
			try {
				if(_timer == null)
					_timer = new Timer();
				// An interval of exactly 1 is scheduled after 100 ms rather than 1000 ms.
				_timer.schedule(_task, (long)100);
			}
			catch(Exception e) {
				DefaultLogger.logE(e, "[" + _jobId + "] " + e.getMessage());
				DefaultLogger.logE("[" + _jobId + "] retry schedule.. ");		
				//close task
				try {
					_task.cancel();
				}
				catch(Exception x) {}
				// A cancelled TimerTask or Timer cannot be scheduled again, so both are dropped
				// and rebuilt before the retry.
				_task = null;
				//close timer and purge timer
				try {
					_timer.cancel();
					_timer.purge();
				}
				catch(Exception x) {}
				_timer = null;
				// rebuild task
				loadTask();
				_timer = new Timer();
				// The retry uses the full interval, so a 1-second job retries after 1000 ms, and a
				// second failure here is not caught.
				_timer.schedule(_task, _interval * 1000);
			}
		}
		else {
			if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
				DefaultLogger.logN("[" + _jobId + "] schedule job after " + _interval + " secs");
			}	
			try {
				if(_timer == null)
					_timer = new Timer();
				// Example: an interval of 5 gives a 5000 ms one-shot delay.
				_timer.schedule(_task, _interval * 1000);
			}
			catch(Exception e) {
				DefaultLogger.logE(e, "[" + _jobId + "] " + e.getMessage());
				DefaultLogger.logE("[" + _jobId + "] retry schedule.. ");		
				//close task
				try {
					_task.cancel();
				}
				catch(Exception x) {}
				_task = null;
				//close timer and purge timer
				try {
					_timer.cancel();
					_timer.purge();
				}
				catch(Exception x) {}
				_timer = null;
				// rebuild task
				loadTask();
				_timer = new Timer();
				//schedule again
				try {
					_timer.schedule(_task, _interval * 1000);
				}
				catch(Exception x) {
					DefaultLogger.logE(x, "[" + _jobId + "] " + e.getMessage());
				}
			}
		}		
		// Reached after either branch, including after the caught retry failure in the else
		// branch.
		setStatus(this, JobStatus.SCHEDULED);
		_scheduled = true;
	}
	
	/**
	 * Each call makes a new instance through the no-argument constructor, and the class must
	 * extend JobTask or the cast fails. Setting the notifier wires the task's run back to
	 * finished. Any exception is logged and leaves _task as it was, which callers have usually
	 * just set to null.
	 */
	private void loadTask() {
		//load scheduler class
		try {
			if(_jobtaskClass == null) {
				String classstr;
				_jobtaskClass = ISMClassLoader.loadClass(classstr = Common.getProperty("deferred.scheduler.class"));
				if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
					DefaultLogger.logN("[" + _jobId + "] scheduler class name [" + _jobtaskClass.getName() + "]");
			}
			_task = (JobTask)_jobtaskClass.newInstance();
			_task.setNotifier(this);				//set notifier
		}
		catch(Exception e) {
			DefaultLogger.logE(e, "[" + _jobId + "] failed to load scheduler object.");
			return;
		}
		_task.setJobId(_jobId);
		_task.setManagerName(_mgrName);
		_task.setManager(_manager);
	}
	
	public String getJobId() {
		return _jobId;
	}
	
	public String getSequence() {
		return _sequence; 
	}
	
	public int getInterval() {
		return _interval;
	}
	
	public JobTask getScheduler() {
		return _task;
	}
	
	public String getManagerName() {
		return _mgrName;
	}
	
	public int getStatus() {
		return _status;
	}
	
	public NameValue[] getNameValues() {
		return _pairs;
	}
	
	public String getState() {
		return _state;
	}

	public String getBizDate() {
		return _bizDate;
	}
	
	public int getResult() {
		return _result;
	}
	
	public boolean isScheduled() {
		return _scheduled;
	}
	
	public long getEnteredTime() {
		return _enteredTime;
	}
	
	public Hashtable getParams() {
		return _params;
	}
	
	public Job[] getChildren() {
		return _children;
	}
	
	/**
	 * Sends no command to the task, and keeps _task so a later pause, stop or change call reuses
	 * it.
	 */
	public void cancel() {
		if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
			DefaultLogger.logN("[" + _jobId + "] received job cancel request");
		//close task and timer
		closeTimer();
		_scheduled = false;
		if(_task == null) {
			//task is not scheduled
			if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
				DefaultLogger.logN("[" + _jobId + "] task is not scheduled. skip cancel request");
			return;
		}
		_task.cancel();
	}
	
	/**
	 * Like change_date and clear, creates a task only when none is held, then forwards the
	 * matching command.
	 */
	public void change_sequence() {
		if(_task == null) {
			//create task object
			loadTask();
		}
		_task.change_sequence(this);
	}
	
	public void change_date() {
		if(_task == null) {
			//create task object
			loadTask();
		}
		_task.change_date(this);
	}
	
	public void clear() {
		if(_task == null) {
			//create task object
			loadTask();
		}
		_task.clear(this);
	}
	
	
	/**
	 * Creates a JobStatus on the first call for an id and updates it afterwards; Hashtable rejects
	 * a null job id with a NullPointerException.
	 */
	public static void setStatus(Job job, int status) {
		JobStatus s;
		if((s = (JobStatus)taskList.get(job.getJobId())) == null)
			s = new JobStatus();
		s.setStatus(status);
		taskList.put(job.getJobId(), s);

	}
	
	/**
	 * Instance method over the static table; an id never passed to setStatus reports NOT_EXIST.
	 */
	public int getStatus(String jobId) {
		JobStatus status;
		if((status = (JobStatus)taskList.get(jobId)) == null)
			return JobStatus.NOT_EXIST;
		return status.getStatus();
	}
	
	/**
	 * Always leaves _timer null so the next schedule creates a new Timer; failures from cancel or
	 * purge are ignored.
	 */
	private void closeTimer() {
		if(_timer != null) {
			try {
				_timer.cancel();
				_timer.purge();
			}
			catch(Exception e) {}
		}
		_timer = null;
	}
	
	/**
	 * A missing property means scheduling is enabled; when present, its boolean value decides.
	 */
	private boolean scheduled() {
		//check if scheduler should start on this host
		String flag;
		boolean toRun = true;
		if((flag = Common.getProperty("deferred.scheduler.running")) != null)
			toRun = Common.getPropertyBoolean("deferred.scheduler.running");
		return toRun;
	}
}
