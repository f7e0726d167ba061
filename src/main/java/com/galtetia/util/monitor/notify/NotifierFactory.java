/*
 * Creates and caches one Notifier per implementation class name, loading it reflectively and
 * initializing it once from the bean.
 */
package com.galtetia.util.monitor.notify;

import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.util.monitor.bean.NotifierBean;

import java.util.Hashtable;

public final class NotifierFactory {

	private static Hashtable notifiers = new Hashtable();

	/**
	 * Synchronized so concurrent callers share one instance. Bean properties, when present, go to
	 * initialize; otherwise host, port and queue do. On an exception nothing is cached, and the
	 * result is null or the uncached instance.
	 */
	public static synchronized Notifier getNotifier(NotifierBean bean) {
		Notifier notifier = null;
		if ((notifier = (Notifier) notifiers.get(bean.getClassName())) != null) {
			return notifier;
		}

		try {
			notifier = (Notifier) Class.forName(bean.getClassName())
					.newInstance();
			Object[] setting = { bean.getHost(), new Integer(bean.getPort()),
					bean.getQueue() };
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
				DefaultLogger.logN("notifier type : " + bean.getType());
			}

			if (bean.getProperties() != null)
				notifier.initialize(bean.getProperties());
			else
				notifier.initialize(setting);

			notifiers.put(bean.getClassName(), notifier);
		} catch (Exception e) {
			DefaultLogger.logE(e, "failed to get notifier["
					+ bean.getClassName() + "]");
		}
		return notifier;
	}
}
