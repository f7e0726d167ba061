/*
 * Publishes a retry command with the rule id and delay as a dfd_management event onto the
 * application's manager queue (appId plus "_M"). The publisher is created on first use and reused
 * afterwards.
 */
package com.galtetia.bw.deferred;

import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.Utility;
import com.galtetia.deferred.process.RetryThread;
import com.vitria.jct.ChanFlowLib;
import com.vitria.jct.EventLib;
import com.vitria.jct.QueuePublisher;

import dfd.dfd_management;

import java.util.Date;

public class BWRetryThread extends RetryThread {

	private QueuePublisher _pub = null;

	public BWRetryThread(String appId, String ruleId, int delay) {
		super(appId, ruleId, delay);
	}

	public void publish() throws Exception {
		String queueName = QUtil.findQueue(_appId + "_M");
		if (queueName == null) {
			DefaultLogger.logW("Failed to find manager queue. no more try.");
			// A missing queue is marked succeeded so no further retry is attempted.
			_succeeded = true;
			return;
		}

		if (_pub == null) {
			_pub = ChanFlowLib
					.queuePublisher(queueName, "pub-"
							+ Thread.currentThread().getName() + "-"
							+ Utility.getFormattedDate("yyyyMMddHHmmss",
									new Date()), false);
		}
		dfd_management dfd = (dfd_management) EventLib.createEncoder(_pub,
				"dfd.dfd_management");
		// The retry event is encoded between startEvents and stopEvents on the same publisher.
		_pub.startEvents();

		dfd.retry(_ruleId, _delay);

		_pub.stopEvents();
		_succeeded = true;
	}
}
