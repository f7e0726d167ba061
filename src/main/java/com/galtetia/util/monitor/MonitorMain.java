/*
 * Starts the monitoring engine. main loads the common settings and Configurator, picks the message
 * locale, and opens and closes one Hibernate session. startJobs then builds a MonitorTask for each
 * configured AlertGroup and starts each one on its own thread in the constructing thread's group.
 * A ShutdownHook holding this instance is registered last. It reads ruleSubscriber, threadGroup
 * and monitorTasks directly through package access, and calls stopJobs to stop each task.
 */
package com.galtetia.util.monitor;

import com.galtetia.common.Common;
import com.galtetia.common.database.HibernateSessionFactory;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.ISMClassLoader;
import com.galtetia.rule.repository.RuleChangeSubscriberInterface;
import com.galtetia.util.monitor.bean.AlertGroup;
import com.galtetia.util.monitor.lang.Message;

import java.util.Locale;
import java.util.ResourceBundle;

import org.hibernate.Session;

/**
 * The main class for monitoring
 */
public class MonitorMain {

	/**
	 * Package-private so ShutdownHook can stop each task directly.
	 */
	MonitorTask monitorTasks[];
	ThreadGroup threadGroup;

	RuleChangeSubscriberInterface ruleSubscriber;

	public MonitorMain() {
		// Every task thread joins this group, which lets the shutdown hook interrupt them all with
		// one call.
		this.threadGroup = Thread.currentThread().getThreadGroup();
	}

	/**
	 * Monitor Engine main entry.
	 */
	public static void main(String[] args) {
		// A configuration failure is only logged and startup continues.
		try {
			Common.init();
			Configurator.configure(""); // initialize configradtion
		} catch (Exception e) {
			DefaultLogger.logE(e, "failed to init configuration");
		}

		Locale locale;
		String language = Common.getProperty("common.language");
		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
			DefaultLogger.logN(" language = " + language);
		}
		// Only "ko" selects Korean; "en", null and any other value fall back to English.
		if ("ko".equalsIgnoreCase(language)) {
			locale = Locale.KOREAN;
		} else if ("en".equalsIgnoreCase(language)) {
			locale = Locale.ENGLISH;
		} else {
			locale = Locale.ENGLISH;
		}
		// The returned bundle isn't kept; getBundle throws MissingResourceException if no bundle
		// for Message can be found.
		ResourceBundle.getBundle(Message.class.getName(), locale);

		HibernateSessionFactory sessionFactory = HibernateSessionFactory.getInstance();
		Session session = null;
		// The session is opened only to be closed; the finally block closes it even when opening
		// failed and session is still null.
		try {
			session = sessionFactory.openSession();
		} catch (Exception e) {
			DefaultLogger.logE(e, e.getMessage());
		} finally {
			HibernateSessionFactory.close(session);
		}

		MonitorMain main = new MonitorMain();
		main.startJobs();
		// The hook is added after startJobs returns, so a shutdown during startup does not run it.
		Runtime.getRuntime().addShutdownHook(new ShutdownHook(main));
	}

	/**
	 * stop all monitoring jobs. this method will be called by Shutdownhook when
	 * user press ctrl-c key. Or system call shutdown now.
	 */
	public final void stopJobs() {
		// Null-safe, so stopping before startJobs has assigned the array does nothing.
		for (int i = 0; this.monitorTasks != null && i < this.monitorTasks.length; i++) {
			if (this.monitorTasks[i] != null) {
				this.monitorTasks[i].stop();
			}
		}
		DefaultLogger.logW("destory jobs...");
	}

	/**
	 * init monitor tasks base on configuration
	 */
	private void startJobs() {
		String ruleSubscriberClass = Common.getProperty("monitor.rulesubscriber");
		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
			DefaultLogger.logN("rule change subscriber class = [" + ruleSubscriberClass + "]");
		}
		try {
			// The subscriber is optional; a missing property skips it and a failure is logged
			// while the monitors still start.
			if (ruleSubscriberClass != null && !ruleSubscriberClass.isEmpty()) {
				this.ruleSubscriber = (RuleChangeSubscriberInterface) ISMClassLoader.newInstance(ruleSubscriberClass);
				this.ruleSubscriber.subscribe();
			}
		} catch (Exception e) {
			DefaultLogger.logE(e, "failed to initialize rule change subscriber class");
		}

		AlertGroup monitors[] = Configurator.getMonitors();
		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
			DefaultLogger.logN("start monitoring job...");
		}

		Thread runObj;
		// One slot per configured group, including disabled ones; the enabled flag is passed into
		// the task.
		this.monitorTasks = new MonitorTask[monitors.length];
		for (int i = 0; i < monitors.length; i++) {
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
				DefaultLogger.logN("monitor " + monitors[i].getDescription() + " is enabled = " + monitors[i].isEnabled());
			}

			this.monitorTasks[i] = new MonitorTask(monitors[i].getTitle(), monitors[i].getCount(), monitors[i].getTimeout(), monitors[i].getAlerts(),
					monitors[i].getComponents(), monitors[i].getTargets(), monitors[i].getLabel(), monitors[i].isEnabled());
			// Each thread only runs MonitorTask.run, which schedules a Timer and returns.
			runObj = new Thread(this.threadGroup, this.monitorTasks[i]);
			runObj.start();
		}
	}
}
