package com.galtetia.util.monitor;

import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.util.monitor.bean.NotifierBean;
import com.galtetia.util.monitor.notify.Notifier;
import com.galtetia.util.monitor.notify.NotifierFactory;

/**
 * ShutdonwHook class for releasing monitor jobs
 */
final class ShutdownHook extends Thread {
	private MonitorMain monitorMain;

	public ShutdownHook(MonitorMain monitorMain) {
		this.monitorMain = monitorMain;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Thread#run()
	 */
	@Override
	public final void run() {
		DefaultLogger.log("received shutdown signal...");
		// Set first so running monitors can see the shutdown before resources are released.
		ISMMonitor.shutdown = true;

		// getInstance ensures the singleton exists before release is called.
		AlertTicketManager.getInstance();
		AlertTicketManager.release();
		DefaultLogger.logE("shutdown start...");
		if (this.monitorMain.ruleSubscriber != null) {
			this.monitorMain.ruleSubscriber.stopSubscribe();
		}
		DefaultLogger.log("process shutdown now");

		NotifierBean notifierBeans[] = Configurator.getNotifiers();
		// Each notifier is finalized on its own; one failure does not skip the rest.
		for (int i = 0; i < notifierBeans.length; i++) {
			try {
				Notifier notifier = NotifierFactory.getNotifier(notifierBeans[i]);
				notifier.finallize();
			} catch (Exception e) {
			}
		}

		try {
			this.monitorMain.stopJobs();
		} catch (Exception e) {

		}

		try {
			// Interrupts every thread in the main thread's group, not only the monitor threads.
			this.monitorMain.threadGroup.interrupt();
		} catch (Exception e) {
			DefaultLogger.logE(e, e.getMessage());
		}

		// clean up main
		MonitorTask[] tasks = this.monitorMain.monitorTasks;
		// Assumes startJobs ran; a null monitorTasks array throws here.
		for (int i = 0; i < tasks.length; i++) {
			try {
				tasks[i].stop();
			} catch (Exception e) {

			} finally {
				tasks[i] = null;
			}
		}
		DefaultLogger.logW("end monitor jobs..");
		// The JVM is already exiting when this hook runs; System.exit here would block it for good.
	}
}
