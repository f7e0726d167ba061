/*
 * Runs an endless loop that keeps one repeating timer for each deferred job on this host. main
 * reads the settings and loadDomains keeps only the repository domains whose host resolves to this
 * machine. Every scanInterval milliseconds, scheduleJobs then fetches each domain's job list and
 * filters job ids by the include and exclude lists. It starts or cancels a SequenceGenerationTask
 * timer according to each job's auto-generate flag in the rule cache. The scheduledJobs table,
 * keyed by job id, is the shared state that stops a job from being scheduled twice across scans.
 */
package com.galtetia.util.dfd;

import com.galtetia.agent.deferred.Control;
import com.galtetia.agent.deferred.Job;
import com.galtetia.agent.type.DFDDomainBean;
import com.galtetia.common.Common;
import com.galtetia.common.database.HibernateSessionFactory;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.ISMClassLoader;
import com.galtetia.rule.cache.RuleCacheManager;
import com.galtetia.rule.entity.IntegrationService;
import com.galtetia.rule.entity.integration.DeferredService;
import com.galtetia.rule.exception.RuleInterfaceException;
import com.galtetia.rule.repository.RuleChangeSubscriberInterface;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Hashtable;
import java.util.List;
import java.util.Timer;
import java.util.Vector;

import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.transform.Transformers;

/**
 * 
 * job list fetch service
 * 
 */
public class NumberingController {
	/**
	 * Time of the last job list scan in milliseconds; zero makes the next pass refresh the job
	 * list.
	 */
	private long lastScanTime = 0;
	/**
	 * Job list fetched for the domain scanned most recently; each domain in a pass replaces it.
	 */
	private Job[] jobs = null; // job information list
	private RuleCacheManager cacheManager;
	/**
	 * Maps a job id to its ScheduledJob; an entry exists while its timer runs and is removed when
	 * that timer is cancelled.
	 */
	private Hashtable scheduledJobs = new Hashtable(); // currently scheduled
														// job list

	private String[] excludes;
	/**
	 * Job id substring patterns that main fills from the comma-separated includes setting, as it
	 * fills excludes above from the excludes setting; null means no filtering by that list.
	 */
	private String[] includes;
	/**
	 * Both the pause between scan passes and the age after which the job list is fetched again, in
	 * milliseconds.
	 */
	private int scanInterval = 10 * 1000; // 10 seconds
	/**
	 * Domains whose host resolves to this machine, set by loadDomains; scheduleJobs walks this
	 * array and needs it non-null.
	 */
	private DFDDomainBean[] domains = null;
	/**
	 * Session factory used by loadDomains; main sets it before domains are loaded.
	 */
	private HibernateSessionFactory connection;
	private RuleChangeSubscriberInterface subscriber; // rule cache change
														// subscriber
	private String subscriberClassName;

	/**
	 * initialize numbering controller
	 * 
	 */
	public NumberingController() {
		// A failure here is only logged and leaves cacheManager null; later lookups in
		// scheduleJobs then fail for each job and are logged by its generic handler.
		try {
			if (cacheManager == null) {
				cacheManager = RuleCacheManager.getInstance("");
			}
			ISMClassLoader.initLoader(this.getClass().getClassLoader());

		} catch (Exception e) {
			DefaultLogger.logE(e, "failed to initialize cache or class loader");
		}
	}

	/**
	 * schedule jobs for all local targets
	 * 
	 * the process is 1. initialize rule cache change detection 2. check job
	 * change (create/remove/start time) 3. schedule/re-schedule each jobs based
	 * on the information
	 * 
	 */
	private void scheduleJobs() {
		boolean isrefresh;
		String jobId = null;
		String bizDate = null;

		// initialize subscriber
		try {
			// The subscriber class is named by the deferred.numbering.rulesubscriber setting; if
			// it cannot be created or subscribed, the failure is logged and scheduling continues
			// without it.
			subscriber = (RuleChangeSubscriberInterface) ISMClassLoader
					.newInstance(subscriberClassName);
			subscriber.subscribe();
		} catch (Exception e2) {
			DefaultLogger.logE(e2, "failed to initialize rule change subscriber class");
		}

		try {
			// Loops until interrupted: each pass walks every local domain, then sleeps
			// scanInterval.
			while (true) {
				for (int i = 0; i < domains.length; i++) {
					String controlName = domains[i].getManageName();
					long currentTime = System.currentTimeMillis();
					// check if the job list has to be refreshed
					isrefresh = false;
					// Refresh when no scan time is recorded or the last one is older than
					// scanInterval, e.g. 12000 ms elapsed against 10000 ms.
					if (lastScanTime == 0 || currentTime - lastScanTime > scanInterval) {
						isrefresh = true;
					}

					// refresh job list and re-schedule all jobs.
					if (jobs == null || isrefresh) {

						// initialize the job list - we don't have to check or
						// use
						// change time
						jobs = new Control(controlName).view();

						ScheduledJob scheduledJob;
						IntegrationService intgService;
						for (int jj = 0; jj < jobs.length; jj++) {
							jobId = jobs[jj].getJobId();
							bizDate = jobs[jj].getBizDate();
							if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
								DefaultLogger.logV("check job - " + jobId + " date - " + bizDate);
							}

							// Looked up before filtering so the auto-generate branches below know
							// whether a timer already runs for this job; exclusion is tested
							// before inclusion, so a job matching both lists is skipped.
							scheduledJob = (ScheduledJob) scheduledJobs.get(jobId);

							// if job is excluded or not included
							if( this.isExcluded(jobId) ) {
								if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
									DefaultLogger.logV(jobId + " is in exclude list. ");
								}
								continue;
							}else if( !this.isIncluded(jobId)) {
								if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
									DefaultLogger.logV(jobId + " is not in include list. ");
								}
								continue;
							}
							

							// Cache lookup failures are caught below and only skip this job for
							// the current pass.
							try {
								// check if job can be scheduled
								intgService = cacheManager.getIntegrationService(jobId);
								DeferredService dfdSvc = intgService.getDeferredSvc();
								// auto generate flag is off
								if (!dfdSvc.isAutoGenerate()) {
									// With auto-generate off, an existing timer is cancelled and
									// its entry dropped, so a later scan can schedule the job
									// again if the flag comes back on.
									if (scheduledJob != null) {
										if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
											DefaultLogger.logN("cancel scheduled job - " + jobId + " autogenerate flag is "
													+ dfdSvc.isAutoGenerate());
										}
										scheduledJob.timer.cancel();
										scheduledJobs.remove(jobId);
									} else {
										if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
											DefaultLogger.logV("job - " + jobId + " is not auto generation target ");
										}
									}
								} else {
									// An entry already exists, so no second timer is created; only
									// the active flag is set.
									if (scheduledJob != null) {
										// job already scheduled -> mark it active
										if (!scheduledJob.active) {
											scheduledJob.active = true;
										}
									} else {
										// job scheduling
										SequenceGenerationTask timertask = new SequenceGenerationTask(jobId, bizDate);
										Timer timer = new Timer();
										// get interval
										int interval = jobs[jj].getInterval();
										// Interval is in seconds: a job value of 1 or less falls
										// back to the service's fetch interval, and a non-positive
										// fetch interval falls back to 30; e.g. job 0 with fetch 0
										// gives 30 s, while job 5 gives 5 s.
										if (interval <= 1) {
											interval = dfdSvc.getFetchInterval();
											if (interval <= 0) {
												interval = 30;
											}
										}

										if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
											DefaultLogger.logN("schedule a new job - " + jobId + " with interval "
													+ interval + " after 10 seconds ");
										}
										// The delay argument is in milliseconds, so the first run
										// comes 10 ms after scheduling and then repeats every
										// interval*1000 ms; each Timer runs its task on its own
										// background thread.
										timer.schedule(timertask, 10, interval * 1000);
										scheduledJob = new ScheduledJob(this);
										scheduledJob.timer = timer;
										scheduledJob.active = true;
										// Recorded so later passes see the job as scheduled and
										// start no other timer.
										scheduledJobs.put(jobId, scheduledJob);
									}
									// This pause follows each job with auto-generate on; an
									// interrupt during it is caught by the generic handler below
									// and does not stop the loop.
									Thread.sleep(1000); // 1 second sleep
								}
							} catch (RuleInterfaceException e) {
								DefaultLogger.logE(e, "failed to get integrationservice info from repository");
								continue;

							} catch (Exception e) {
								DefaultLogger.logE(e, "failed to schedule job " + jobId);
								continue;
							}
						}
					}
				}
				// An interrupt during this sleep ends scheduleJobs through the handler below.
				Thread.sleep(scanInterval);
			}
		} catch (InterruptedException e1) {
			return;
		}
	}

	/**
	 * load domain list from symtem repository
	 * 
	 * 
	 */
	private void loadDomains() {
		Session session = null;
		try {
			// Result rows are mapped onto DFDDomainBean by column alias, and only entries whose
			// domain host is local are kept.
			session = connection.openSession();
			if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
				DefaultLogger.logV("get deferred domain list from repository");
			}
			Query query = session
					.createSQLQuery("select CODENAME from ism_code where codegroupname = 'DFDDomain'")
					.setResultTransformer(Transformers.aliasToBean(DFDDomainBean.class));

			List list = query.list();
			if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
				DefaultLogger.logV("domain list count " + list.size());
			}

			Vector tmplist = new Vector();

			DFDDomainBean bean;
			for (int i = 0; i < list.size(); i++) {
				bean = (DFDDomainBean) list.get(i);
				// check if this is local addresses
				if (isLocalAddress(bean.getDomain())) {
					tmplist.add(bean);
				}
			}

			// Replaces domains even when the result is empty; with no local domain, each pass of
			// scheduleJobs only sleeps.
			domains = (DFDDomainBean[]) tmplist.toArray(new DFDDomainBean[0]);

		} finally {
			// The session is closed even when the query throws, and the exception still passes to
			// the caller.
			connection.close(session);
		}
	}

	/**
	 * @param host
	 *            target host name or ip address to check
	 * @return boolean if true, this is local address
	 */
	private static boolean isLocalAddress(String host) {
		InetAddress ips[] = null;
		boolean res = false;
		try {
			// Resolving first means an unresolvable host throws and is reported as not local, even
			// when its name equals the local host name.
			ips = InetAddress.getAllByName(host);
			// compare with the local host
			if (InetAddress.getLocalHost().getHostName().equals(host)) {
				res = true;
				if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
					DefaultLogger.logV(host + " is local address");
				}
				return res;
			} else if (InetAddress.getLocalHost().getHostAddress().equals(host)) {
				res = true;
				if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
					DefaultLogger.logV(host + " is local address");
				}
				return res;
			} else {
				// Otherwise a resolved address counts as local if it is a loopback address or is
				// bound to one of this machine's network interfaces, e.g. localhost resolving to
				// 127.0.0.1.
				for (int i = 0; i < ips.length; i++) {
					if (ips[i].isLoopbackAddress() || NetworkInterface.getByInetAddress(ips[i]) != null) {
						res = true;
						if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
							DefaultLogger.logV(host + " is local address");
						}
						return res;
					}
				}
			}
		} catch (Exception e) {
			// Resolution or interface lookup failures are logged and the method returns false.
			DefaultLogger.logE(e, e.getMessage());
			// can't resolve host/ip address
		}

		if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
			DefaultLogger.logV(host + " is not local address");
		}
		return res;
	}

	/**
	 * Returns true when any exclude pattern occurs anywhere in the job id, e.g. pattern ABC
	 * excludes job XABCY; an empty pattern ends the scan with false, so patterns after it are not
	 * tested.
	 */
	private boolean isExcluded(String jobId) {
		if (excludes == null || excludes.length <= 0) {
			return false;
		}

		for (int i = 0; i < excludes.length; i++) {
			if (excludes[i].length() <= 0) {
				return false;
			}

			if (jobId.indexOf(excludes[i]) != -1) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Matching works as in isExcluded but with the opposite defaults: no list, or an empty pattern
	 * reached before any match, means included.
	 */
	private boolean isIncluded(String jobId) {
		if (includes == null || includes.length <= 0) {
			return true;
		}

		for (int i = 0; i < includes.length; i++) {
			if (includes[i].length() <= 0) {
				return true;
			}

			if (jobId.indexOf(includes[i]) != -1) {
				return true;
			}
		}
		return false;
	}

	/**
	 * program entry point. create itself and schedule jobs
	 * 
	 * @param args
	 *            program argument
	 */
	public static void main(String[] args) {
		String envValue = null;

		// initialize environment
		try {
			// Must run first because every setting below is read through Common.
			Common.init();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		NumberingController controller = new NumberingController();

		// get include list
		if ((envValue = Common.getProperty("deferred.numbering.includes")) != null && envValue.trim().length() > 0) {
			// Split on commas and trimmed, so "A, B" gives patterns A and B; an unset or blank
			// setting leaves the list null.
			String[] envvalues = envValue.split(",");
			controller.includes = new String[envvalues.length];
			for( int i = 0 ; i< envvalues.length;i++) {
				controller.includes[i] = envvalues[i].trim();
			}
		}
		// get exclude list
		if ((envValue = Common.getProperty("deferred.numbering.excludes")) != null && envValue.trim().length() > 0) {
			String[] envvalues = envValue.split(",");
			controller.excludes = new String[envvalues.length];
			for( int i = 0 ; i< envvalues.length;i++) {
				controller.excludes[i] = envvalues[i].trim();
			}
		}

		// Read here and used by scheduleJobs to create the rule change subscriber.
		controller.subscriberClassName = Common.getProperty("deferred.numbering.rulesubscriber");
		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
			DefaultLogger.logN("rule change subscriber class = [" + controller.subscriberClassName + "]");
		}

		// initialize logger
		String logClassName = Common.getProperty("deferred.numbering.log.class");
		String logTarget = Common.replaceEnv(Common.getProperty("deferred.numbering.log.file"));
		// Log level defaults to 2 when the setting is absent.
		int logLevel = Common.getPropertyInt("deferred.numbering.log.level", 2);
		String logSize = Common.getProperty("deferred.numbering.log.size");
		int logBackupCount = Common.getPropertyInt("deferred.numbering.log.backup");

		DefaultLogger.createLogger(logClassName, true);
		DefaultLogger.setTarget(logTarget, logSize, logBackupCount);
		DefaultLogger.setLevel(logLevel);

		// The connection must be set before loadDomains opens a session.
		if (controller.connection == null) {
			controller.connection = HibernateSessionFactory.getInstance();
		}

		//検出対象のドメインをリストアップ
		controller.loadDomains();

		//ジョブスケジューリング開始
		controller.scheduleJobs();
	}
}
