/*
 * Wraps one ISMMonitor, created by class name, and drives it with a java.util.Timer. The
 * constructor instantiates and initializes the monitor, and run schedules it with the same delay
 * and period. With an interval of 30, the first run comes after 30000 ms and each later run comes
 * about 30000 ms after the previous one. stop cancels the timer and then the monitor and nulls
 * both, so a second call does nothing.
 */
package com.galtetia.util.monitor;

import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.util.monitor.bean.AlertBean;

import java.util.Timer;

/**
 * MonitorTask have ISMMonitor real task and Java Timer objects. it execute
 * timer with timer task(ISMMonitor) created a ISMMonitor instance with
 * reflection. ISMMonitor instance created with given monitor name whih mean
 * monitor class index
 */
public final class MonitorTask implements Runnable {
	private int interval;
	private ISMMonitor monitor = null;
	private String monitorName;
	private int threshold;
	private Timer timer = null;

	public MonitorTask(String mName, int interval, int timeout, AlertBean alerts[], String[] components, String[] targets, String lablel, boolean enabled) {
		try {
			DefaultLogger.logN(mName + " task create..[" + interval + "][" + timeout + "]");
			this.monitorName = mName;
			this.interval = interval;
			// The timeout is stored as threshold and handed to the monitor's init.
			this.threshold = timeout;
			try {
				DefaultLogger.logN("create monitor task : " + mName);
				// mName must be a fully qualified ISMMonitor subclass with a public no-arg
				// constructor; on failure monitor stays null and init is skipped.
				this.monitor = (ISMMonitor) Class.forName(this.monitorName).newInstance();
			} catch (Exception e) {
				DefaultLogger.logE(e, "failed task class create");
				return;
			}

			this.monitor.init(this.threshold, alerts, components, targets, lablel, enabled);

		} catch (Exception e) {
			DefaultLogger.logE(e, "failed to initialize");
		}
	}

	public final void stop() {
		if (this.timer != null) {
			try {
				// cancel stops future runs, and purge drops the cancelled tasks from the timer
				// queue.
				this.timer.cancel();
				this.timer.purge();
			} catch (Exception e) {
				DefaultLogger.logE(e, this.monitorName + " failed cancle timer.");
			}
			this.timer = null;
		}
		if (this.monitor != null) {
			try {
				this.monitor.cancel();
			} catch (Exception e) {
				DefaultLogger.logE(e, this.monitorName + " failed cancle task.");
			}
			this.monitor = null;
		}
		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
			DefaultLogger.logN(this.monitorName + " received job finished.");
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public final void run() {
		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
			DefaultLogger.logN(this.monitor._monitorName + " started. will run after " + this.interval + " secs.");
		}
		this.timer = new Timer();
		// Milliseconds are computed in int arithmetic; an interval of 0 or less makes
		// Timer.schedule throw IllegalArgumentException because the period must be positive.
		this.timer.schedule(this.monitor, this.interval * 1000, this.interval * 1000);
	}
}
