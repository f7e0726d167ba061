/*
 * Keeps one Manager per manager path, each wrapping a JobListManager implementation named by the
 * deferred.listmanager.class property. Every lifecycle action changes the Job and then passes it
 * to that list manager's update, except close and canelJob. schedule re-registers jobs left in run
 * or pause state. registerJob chooses between resuming a stored job with the same id and starting
 * and adding a new one. canelJob waits for a locked job to leave the locked status before stopping
 * it.
 */
package com.galtetia.agent.deferred;

import com.galtetia.common.Common;
import com.galtetia.common.exception.ISMException;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.ISMClassLoader;

import java.io.Serializable;
import java.util.Hashtable;

public class Manager implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Seconds canelJob waits on a locked job; it is multiplied by 1000 for the millisecond
	 * comparison, so 10 gives 10000 ms.
	 */
	private int _lockWaitTimeout = 10;
	private JobListManager _jm;
	/**
	 * Cache of Manager instances keyed by manager path, shared by every caller in the process.
	 */
	private static Hashtable managers = new Hashtable();
	private static Object createLock = new Object();
	
	/**
	 * The synchronized static method and createLock both serialize creation, so each path maps to
	 * one instance. The put also runs when the second lookup finds an entry, storing the same
	 * object again.
	 */
	public static synchronized Manager getInstance(String managerPath) {
		Manager m = (Manager)managers.get(managerPath);
		if (m == null) {
			synchronized(createLock) {
				m = (Manager)managers.get(managerPath);
				if (m == null) {
					DefaultLogger.logN("create manager : {}", managerPath);
					m = new Manager(managerPath);
				}
				managers.put(managerPath, m);
			}
		}
		
		return m;
	}
	
	/**
	 * Loads the named class through ISMClassLoader and creates it with its no-argument
	 * constructor. If any of the caught exceptions occur, _jm remains null.
	 */
	private Manager(String managerPath) {
		
		String className = Common.getProperty("deferred.listmanager.class");
		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
			DefaultLogger.logN(new StringBuilder("list manager class name [").append(className).append("]").toString());
		}
		try {
			Class jClz = ISMClassLoader.loadClass(className);
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
				DefaultLogger.logN(new StringBuilder("initialize job list manager[").append(jClz.getClass().getName()).append("] with ").append(managerPath).toString());
			}
			_jm = (JobListManager)jClz.newInstance();
			_jm.setManagerPath(managerPath);
		} catch (ISMException err) {
			DefaultLogger.logE(err, "failed to create job list object");
		} catch (IllegalArgumentException err) {
			DefaultLogger.logE(err, "failed to create job list object");
		} catch (InstantiationException err) {
			DefaultLogger.logE(err, "failed to create job list object");
		} catch (IllegalAccessException err) {
			DefaultLogger.logE(err, "failed to create job list object");
		}
	}
	
	public JobListManager getJobListManager() {
		return _jm;
	}

	public void schedule() {
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("> Manager.schedule()");
		}

		// A null list is treated as empty. Only jobs whose state equals pause or run, ignoring
		// case, are registered again.
		Job[] ja = _jm.getJobList();
		for(int i=0;ja != null && i<ja.length;i++) {
			if (ja[i].getState().equalsIgnoreCase(Job.STATE_PAUSE) ||
				ja[i].getState().equalsIgnoreCase(Job.STATE_RUN)) {
				if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
					DefaultLogger.logN(new StringBuilder("[").append(ja[i].getJobId()).append("] job state[").append(ja[i].getState()).append("] already exists. run again.").toString());
				}
				registerJob(ja[i]);
			}
		}
		
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("< Manager.schedule()");
		}
	}
	
	public void registerJob(Job job) {
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("> Manager.registerJob(Job)");
		}
		
		// Lookup is by job id, and a stored job takes the place of the passed one. A stored job in
		// run state that is scheduled is left alone; any other stored job is resumed. The passed
		// object is used only when no stored job exists.
		Job jj;
		if ((jj = _jm.getJob(job.getJobId())) != null) {
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
				DefaultLogger.logN("[{}] old job state : {}  status : {}", job.getJobId(), jj.getState(), jj.getStatus());
			}

			if (jj.getState().equalsIgnoreCase(Job.STATE_RUN) && jj.isScheduled()) {
				if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
					DefaultLogger.logN(new StringBuilder("[").append(job.getJobId()).append("] already registered and status is run").toString());
				}
			} else {
				if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
					DefaultLogger.logN(new StringBuilder("[").append(job.getJobId()).append("] status is pause. resume job").toString());
				}
				resume(jj);
			}
		} else {
			// The new job is started, and so passed to update, before it is added to the list.
			start(job);
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
				DefaultLogger.logN(new StringBuilder("[").append(job.getJobId()).append("] start new job. and added to job list").toString());
			}
			_jm.addJob(job);
		}
		
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("< Manager.registerJob(Job)");
		}		
	}
	
	public void canelJob(String jobId) {
		Job j = _jm.getJob(jobId);
		if (j == null) {
			DefaultLogger.logW(new StringBuilder("job does not exist.[").append(jobId).append("]").toString());
			return;
		}
		// Polls every 100 ms. With the default timeout it gives up after about 10 seconds, logging
		// and returning without stopping the job.
		if (j.getStatus() == Job._LOCKED) {
			long start = System.currentTimeMillis();
			while(j.getStatus() == Job._LOCKED) {
				try {
					Thread.sleep(100);
				} catch (Exception e) {
				}
				long diff = System.currentTimeMillis() - start;
				if (diff >= (_lockWaitTimeout * 1000)) {
					DefaultLogger.logE(new StringBuilder("[").append(jobId).append("] failed to cancel job. Since it is still running.").toString());
					return;
				}
			}
		}
		j.stop();
	}
	
	public void start(Job job) {
		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
			DefaultLogger.logN(new StringBuilder("[").append(job.getJobId()).append("] request start job").toString());
		}
		job.start();
		_jm.update(job);
	}
	
	public void close(Job job) {
		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
			DefaultLogger.logN(new StringBuilder("[").append(job.getJobId()).append("] request stop job").toString());
		}
		// The job is removed from the list before it is stopped; the other actions instead update
		// the stored entry after changing the job.
		_jm.removeJob(job);
		job.stop();
	}
	
	public void resume(Job job) {
		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
			DefaultLogger.logN(new StringBuilder("[").append(job.getJobId()).append("] request resume job").toString());
		}
		job.resume();
		_jm.update(job);
	}
	
	public void pause(Job job) {
		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
			DefaultLogger.logN(new StringBuilder("[").append(job.getJobId()).append("] request pause job").toString());
		}
		job.pause();
		_jm.update(job);
	}
	
	public void clear(Job job) {
		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
			DefaultLogger.logN(new StringBuilder("[").append(job.getJobId()).append("] request clear job").toString());
		}
		job.clear();
		_jm.update(job);
	}
	
	public void change_seq(Job job) {
		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
			DefaultLogger.logN(new StringBuilder("[").append(job.getJobId()).append("] request change sequence for job").toString());
		}
		job.change_sequence();
		_jm.update(job);
	}

	public void change_date(Job job) {
		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
			DefaultLogger.logN(new StringBuilder("[").append(job.getJobId()).append("] request change date for job").toString());
		}
		job.change_date();
		_jm.update(job);
	}

	/**
	 * Arguments are passed on in a different order: date moves to second position, ahead of laneId
	 * and sequence.
	 */
	public String resend(String jobId, String laneId, String sequence, String date, String option) {
		return _jm.resend(jobId, date, laneId, sequence, option);
	}
}
