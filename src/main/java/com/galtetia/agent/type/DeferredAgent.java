package com.galtetia.agent.type;

import com.galtetia.agent.deferred.Control;
import com.galtetia.agent.deferred.Job;
import com.galtetia.agent.deferred.JobList;
import com.galtetia.common.Common;
import com.galtetia.common.database.HibernateSessionFactory;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.Utility;
import com.galtetia.rule.cache.RuleCacheManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.transform.Transformers;

/** deferred agent for auto job command after J2EE started
 */
public class DeferredAgent implements Agent, Runnable {
	/**
	 * Static state is shared by every DeferredAgent instance, so all instances use one controller
	 * array and one running flag.
	 */
	private static Object _lock = new Object();
	private static Control[] _controls = null;
	/**
	 * Once shutdown clears this flag, no instance's control loop restarts, because nothing in this
	 * class sets it back to true.
	 */
	private static boolean _running = true;
	
	private HibernateSessionFactory 
		database = HibernateSessionFactory.getInstance();
	
	private DFDDomainBean[] domains = null;

	/** execute clear job command
	 * @param managerName : manager name
	 * @param jobname : job name
	 * @param priority : priority( always 0)
	 * @exception java.lang.Exception: When an error occurs, an exception is thrown.
	 */
	public void clear(
		String managerName,
		String jobname,
		int priority)
		throws Exception {
		DefaultLogger.logN("DeferredAgent.clear() : [{}][{}]", jobname, managerName);
		initialize();
		Control ctrl = null;
		ctrl = getControl(managerName);
		if (ctrl != null) {
			ctrl.clear(jobname);
		}
	}
	
	/** execute dateChange job command
	 * @param managerName : manager name
	 * @param jobname : job name
	 * @param priority : priority( always 0)
	 * @param bizDT : biz date
	 * @exception java.lang.Exception: When an error occurs, an exception is thrown.
	 */
	public void dateChange(
		String managerName,
		String jobname,
		int priority,
		String bizDT)
		throws Exception {
		DefaultLogger.logN("DeferredAgent.dateChange() : [{}][{}]", jobname, managerName);
		initialize();
		Control ctrl = getControl(managerName);		
		if (ctrl != null) {
			ctrl.changeDate(jobname, bizDT);
		}
	}
	
	/** execute resend job command 
	 * @param managerName : manager name
	 * @param jobname : job name
	 * @param user : job resend user id
	 * @param seqList : resend sequence list. comma seperated
	 * @return java.lang.String : result message
	 */
	public String resend(
		String managerName,
		String jobname,
		String user,
		String seqList,
		String remark,
		String additionalInfo) {
		DefaultLogger.logN("DeferredAgent.resend() : [{}][{}]", jobname, managerName);
		
		initialize();
		
		Control ctrl = getControl(managerName);
		if (ctrl != null) {
			return ctrl.resend(jobname, user, seqList, remark, additionalInfo);
		} else {
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
				DefaultLogger.logN( "controller for "+managerName+" not exist.");
		}
				
		return "failed to request to resend";
	}
	
	/** execute ruleList job command 
	 * @param managerName : manager name
	 * @return java.lang.String[] : job list
	 * @exception java.lang.Exception: When an error occurs, an exception is thrown.
	 */
	public String[] getRuleList(String managerName) throws Exception {
		DefaultLogger.logN("DeferredAgent.getRuleList() : [{}]", managerName);	
		if (scheduled() == false) {
			return new String[0];
		}
		initialize();
		
		Control ctrl = null;
		
		ctrl = getControl(managerName);
		if (ctrl == null) {
			if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
				DefaultLogger.logW("no controller found on " + managerName);
			return new String[0];
		}
		
		Job[] jobs = null;
		try {
			jobs = ctrl.view();
		} catch (Exception exc) {
			DefaultLogger.logE(exc, "failed to get rule list from " + managerName);
			return new String[0];
		}
		
		// Empty list returns before sorting and encoding.
		if (jobs.length == 0) {
			return new String[0];
		}
		

		// JobOrderComparator receives this agent, so ordering may depend on agent state as well as
		// the jobs.
		Arrays.sort(jobs, new JobOrderComparator(this));
		
		String[] result = new String[jobs.length];
		for (int i=0; i<jobs.length; i++) {
			// Each row reads "jobId,seqInitCondition,state interval=N sequence=S date=D last
			// update=yyyyMMdd HH:mm:ss". Commas in the sequence become colons before URL encoding,
			// so the first two commas remain the only field separators.
			result[i] = jobs[i].getJobId()+","
			+getSequenceInitCondition(jobs[i].getJobId())+","
			+jobs[i].getState()+" interval="+jobs[i].getInterval()+" sequence="
			+URLEncoder.encode(changeComma(jobs[i].getSequence()), System.getProperty("file.encoding"))
			+" date="+jobs[i].getBizDate()
			+" last update="
			+Utility.getFormattedDate("yyyyMMdd HH:mm:ss", new Date(jobs[i].getEnteredTime()));
			if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
				DefaultLogger.logV("last update time "+jobs[i].getEnteredTime()+","+new Date(jobs[i].getEnteredTime()));
			
			
		}

		return result;
	}
	
	/** execute pause job command
	 * @param managerName : manager name
	 * @param jobname : job name
	 * @param priority : priority( always 0)
	 * @exception java.lang.Exception: When an error occurs, an exception is thrown.
	 */
	public void pause(
		String managerName,
		String jobname,
		int priority)
		throws Exception {
		DefaultLogger.logN("DeferredAgent.pause() : [{}][{}]", jobname, managerName);
		initialize();
		Control ctrl = getControl(managerName);		
		if (ctrl != null) {
			ctrl.pause(jobname);
		}
	}
	
	/** execute resume job command
	 * @param managerName : manager name
	 * @param jobname : job name
	 * @param priority : priority( always 0)
	 * @exception java.lang.Exception: When an error occurs, an exception is thrown.
	 */
	public void resume(
		String managerName,
		String jobname,
		int priority)
		throws Exception {
		DefaultLogger.logN("DeferredAgent.resume() : [{}][{}]", jobname, managerName);
		initialize();
		Control ctrl = getControl(managerName);		
		if (ctrl != null) {
			ctrl.resume(jobname);
		} else  {
			DefaultLogger.logW("failed get Control["+managerName+"]");
		}
	}
	
	/** execute sequenceChange job command
	 * @param managerName : manager name
	 * @param jobname : job name
	 * @param priority : priority( always 0)
	 * @param seqList : sequence list
	 * @exception java.lang.Exception: When an error occurs, an exception is thrown.
	 */
	public void sequenceChange(
		String managerName,
		String jobname,
		int priority,
		String seqList)
		throws Exception {
		DefaultLogger.logN("DeferredAgent.sequenceChange() : [{}][{}]", jobname, managerName);
		initialize();
		Control ctrl = getControl(managerName);		
		if (ctrl != null) {
			ctrl.changeSequence(jobname, seqList);
		}
	}
	
	/** execute start job command
	 * @param managerName : manager name
	 * @param jobname : job name
	 * @param priority : priority( always 0)
	 * @exception java.lang.Exception: When an error occurs, an exception is thrown.
	 */
	public void start(
		String managerName,
		String jobname,
		int priority)
		throws Exception {
		DefaultLogger.logN("DeferredAgent.start() : [{}][{}]", jobname, managerName);
		initialize();
		Control ctrl = getControl(managerName);		
		if (ctrl != null) {
			ctrl.start(jobname);
		}
	}
	
	/** execute stop job command
	 * @param managerName : manager name
	 * @param jobname : job name
	 * @param priority : priority( always 0)
	 * @exception java.lang.Exception: When an error occurs, an exception is thrown.
	 */
	public void stop(
		String managerName,
		String jobname,
		int priority)
		throws Exception {
		DefaultLogger.logN("DeferredAgent.stop() : [{}][{}]", jobname, managerName);
		initialize();
		Control ctrl = getControl(managerName);		
		if (ctrl != null) {
			ctrl.close(jobname);
		}
	}
	
	/** constructor for create Integration Service Agent for deferred
	 */
	public DeferredAgent() {
		super();
		initialize();
	}
	
	/** initialize and generate deferred controllers
	 */
	private void initialize() {
		// The domain list is read from the repository on every call, but controllers are built
		// only once; domains added later get no controller until the process restarts.
		getInfo();
		int ctrl_cnt = domains == null ? 0 : domains.length;
		// Double-checked creation under _lock keeps concurrent callers from building two
		// controller arrays. The field is not volatile.
		if (_controls == null) {
			synchronized (_lock) {
				if (_controls == null) {
					if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
						DefaultLogger.logV("generate deferred job threads - " + ctrl_cnt);
					_controls = new Control[ctrl_cnt];

					for (int i = 0 ; i < ctrl_cnt ; i++) {
						if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
							DefaultLogger.logV("set deferred controller - " + domains[i].getManageName());
						
						_controls[i] = new Control(domains[i].getManageName());
					}
				}
			}
		}		
	}
	
	/** get deferred control information
	 */
	private void getInfo() {
		Session session = null;
		try {			
			session = database.openSession();
			if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
				DefaultLogger.logV("get deferred domain list from repository");
			
			// Only CODENAME is selected; the transformer maps it to DFDDomainBean through its
			// setter, and the bean then splits it into domain and manager name.
			SQLQuery sqlQuery = session.createSQLQuery("select CODENAME " +
					"from ism_code " +
					"where codegroupname = 'DFDDomain'");
			sqlQuery.setResultTransformer(Transformers.aliasToBean(DFDDomainBean.class));
			List list = sqlQuery.list();
			
			if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
				DefaultLogger.logV("domain list count " + list.size());
			
			Vector containers = new Vector();
			for (int i = 0 ; i < list.size() ; i++) {
				DFDDomainBean bean = (DFDDomainBean) list.get(i);
				// Only entries whose domain part names this host are kept, so each server runs
				// controllers for its own domains alone. Entries without a colon have a null
				// domain.
				if (isLocal(bean.getDomain())) containers.add(bean);
			}
			domains = (DFDDomainBean[]) containers.toArray(new DFDDomainBean[0]);
		} finally {
			database.close(session);
		}
	}
	
	/** check whether parameter host is local host or not
	 * @param host 
	 */
	private boolean isLocal(String host) {
		// Matching order: local host name, then local host address, then every address and reverse
		// name on every network interface. Any exception, including a null host, is logged and
		// yields false.
		boolean isLocal = false;
		try {
			isLocal = InetAddress.getLocalHost().getHostName().equals(host);
			if (isLocal) {
				if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
					DefaultLogger.logV(host + " is local address by name");
				return isLocal;
			}
			isLocal = InetAddress.getLocalHost().getHostAddress().equals(host);
			if (isLocal) {
				if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
					DefaultLogger.logV(host + " is local address by address");
				return isLocal;
			}
			Enumeration enu = NetworkInterface.getNetworkInterfaces();
			NetworkInterface intf = null;
			while (enu.hasMoreElements()) {
				intf = (NetworkInterface) enu.nextElement();
				Enumeration addrs =  intf.getInetAddresses();
				InetAddress addr = null;
				while (addrs.hasMoreElements()) {
					addr = (InetAddress) addrs.nextElement();
					if (host.equals(addr.getHostAddress())) return true;
					if (host.equals(addr.getHostName())) return true;
				}				
			}			
		} catch (Exception exc) {
			DefaultLogger.logE(exc, exc.getMessage());
		}	
		if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
			DefaultLogger.logV(host + " is not local address");
		return isLocal;
	}

	/**
	 * This method processes for a deferred job scheduling.
	 */
	public void control() {	
		boolean isScheduled = scheduled();
		
		if (!isScheduled) {
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
				DefaultLogger.logN("scheduler run flag is false. no job will be started");
			return;
		}
		
		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
			DefaultLogger.logN("start controlling deferred jobs...");
		
		initialize();
		
		// Every controller starts all its jobs once before the watchdog loop begins.
		for (int i = 0; i < _controls.length; i++)
			_controls[i].startAll();
		
		// Watchdog pass roughly every 30 seconds until shutdown clears _running. Jobs not
		// scheduled but in run state are started again. Scheduled, unpaused jobs with no state
		// change for max(interval*3, 300) seconds are paused and restarted.
		while (_running) {
			for (int i = 0 ; i < _controls.length && _running; i++) {
				Job[] jobs = _controls[i].view();
				
				if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
					DefaultLogger.logN("[{}] job list size is [{}]", _controls[i].getManagerName(), jobs.length);
				
				Job job;
				for (int ii=0; ii<jobs.length && _running; ii++) {
					job = jobs[ii];

					//register job container
					JobList.getInstance().setJob(job.getJobId(), job);

					if (!job.isScheduled()) {
						if (job.getState().equalsIgnoreCase(
							Job.STATE_RUN)) {
							if (DefaultLogger.getLevel()
								>= DefaultLogger.NORMAL)
								DefaultLogger.logN(
									"[{}][{}] job is in run state but not scheduled. run again",
									_controls[i].getManagerName(),
									job.getJobId());
							_controls[i].start(job.getJobId());
						}
					} else if (!job.getState().equalsIgnoreCase(Job.STATE_PAUSE)) {
						long lastChangeTime = job.getEnteredTime();
						int interval = job.getInterval();
						long currentTime = System.currentTimeMillis();
						// For example, interval 60 gives 180, which is raised to 300, so a job is
						// restarted after 300 s of silence; interval 200 gives 600 s.
						int limits = interval * 3;
						if (limits < 300) limits = 300; // more than 300 seconds
						if (currentTime > lastChangeTime + limits * 1000) { // more than interval*3 seconds
							DefaultLogger.logW(
								"[{}][{}] job is in run state and scheduled but not running. ",
								_controls[i].getManagerName(),
								job.getJobId());
								
							String lastChangeDateTime = Utility.getFormattedDate("yyyyMMdd HHmmss", new java.util.Date(lastChangeTime));
							DefaultLogger.logW(
								"[{}][{}] job may be stopped. since {}.",
								_controls[i].getManagerName(),
								job.getJobId(), 
								lastChangeDateTime);
							DefaultLogger.logW("[{}][{}] pause job...", _controls[i].getManagerName(), job.getJobId());
							_controls[i].pause(job.getJobId());
							DefaultLogger.logN("[{}][{}] resume job... after 1 sec.", _controls[i].getManagerName(), job.getJobId());
							// The one-second pause between pause and start lets the pause take
							// effect before the restart.
							try { Thread.sleep(1000L); } catch (Exception exc) {};
							_controls[i].start(job.getJobId());
						}
					}
				}
			}
			// One-second sleeps let shutdown end the wait within about a second instead of 30. An
			// interrupt only breaks the wait once _running is false.
			for (int i=0; i<30 && _running; i++) {
				try {
					Thread.sleep(1000L);
				} catch (InterruptedException exc) {
					if (_running)
						;
					else 
						break;
				}
			}
		}
	}
	
	/** check whether controller has to work or not
	 * @return boolean : true/false
	*/
	private boolean scheduled() {
		// Scheduling is on when neither property is set. deferred.scheduler.running is checked
		// first; deferred.run is consulted only while the result is still true, so either one set
		// false disables it.
		boolean isScheduled = true;
		
		String prop = null;
		if ((prop=Common.getProperty("deferred.scheduler.running")) != null) {
			isScheduled = Common.getPropertyBoolean("deferred.scheduler.running");
		}
		
		if (isScheduled) {
			if ((prop=Common.getProperty("deferred.run")) != null) {
				isScheduled = Common.getPropertyBoolean("deferred.run");
			}
		}
				
		return isScheduled;
	}
	
	/** thread running
	 */
	public void run() {
		control();
	}
	
	/** search and return Control object with same manager name with parameter managerName
	 * @param managerName java.lang.String
	 * @return com.galtetia.agent.deferred.Control
	 */
	private Control getControl(String managerName) {
		// Matches by exact, case-sensitive manager name; returns null when no controller matches,
		// and callers then skip the command. _controls must already be built by initialize().
		for (int i = 0 ; i < _controls.length; i++) {
			if (_controls[i].getManagerName().equals(managerName)) {
				if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
					DefaultLogger.logT("found same controller ["+
						_controls[i].getManagerName()+" with "+managerName+
						" result is same");
				}
				// getManagerName() is called on the entry before this check, so a null entry would
				// throw before reaching this branch.
				if (_controls[i] == null) {
					if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
						DefaultLogger.logV("controller is not created until now. create a new controller for "+managerName);
					}
					_controls[i] = new Control(managerName);
				}
				return _controls[i]; 
			}			
			if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
				DefaultLogger.logT("compare controller name["+
					_controls[i].getManagerName()+" with "+managerName+
					" result is different");
			}			
		}
		return null;
	}
	
	/** getSequenceInitCondition
	 * @return java.lang.String
	 */
	private String getSequenceInitCondition(String jobid) {
		try {
			// When the lookup fails for any reason, "0" is returned instead of propagating the
			// error, so one bad job does not break the whole rule list.
			RuleCacheManager manager = RuleCacheManager.getInstance("");			
			return manager.getIntegrationService(jobid).getDeferredSvc().getSeqInitCondition();
		} catch (Exception exc) {
			DefaultLogger.logE(exc, "failed to get sequence init condition");
		}
		return "0";
	}
	
	/** changeComma
	 * @return java.lang.String
	 */
	private String changeComma(String seq) {
		// Null or empty input is returned unchanged.
		if (seq != null && seq.length() > 0) {
			char[] chars = seq.toCharArray();
			for (int i=0; i<chars.length; i++) {
				if (chars[i] == ',')
					chars[i] = ':';
			}
			return new String(chars);
		}
		return seq;
	}
	
	/** shutdown thread for starter
	 */
	public void shutdown() {
		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
			DefaultLogger.logN("stopping agent...");
		
		// The flag is cleared first so the control loop stops at its next check. Each job
		// currently listed by every controller is then cancelled.
		_running = false;
		for (int i = 0 ; i < _controls.length; i++) {
			Job[] jobs = _controls[i].view();
			for (int ii=0; ii<jobs.length; ii++) {
				if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
					DefaultLogger.logN("cancel curent job ["+jobs[ii].getJobId()+"]");
				jobs[ii].cancel();
			}
		}
	}
}
