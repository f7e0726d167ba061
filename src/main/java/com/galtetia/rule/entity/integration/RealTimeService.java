/*
 * Holds real-time service settings: two logging flags and the async retry count and timeout. It is
 * read-only after construction.
 */
package com.galtetia.rule.entity.integration;

import com.galtetia.rule.entity.Rule;

public class RealTimeService extends Rule {
	private static final long serialVersionUID = 1L;
	private boolean msgLog;
	private boolean processLog;
	
	private int asyncRetryCount;
	private int asyncRetryTimeout;
	
	public RealTimeService(String msgLogFlag,
			String processLogFlag,
			int asyncRetryCount,
			int asyncRetryTimeout) {
		this.asyncRetryCount = asyncRetryCount;
		this.asyncRetryTimeout = asyncRetryTimeout;
		// Only an exact "Y" enables a log flag. Null, "y" and "N" all leave it false.
		if (msgLogFlag != null) {
			this.msgLog = msgLogFlag.equals("Y");	
		}
		if (processLogFlag != null) {
			this.processLog = processLogFlag.equals("Y");	
		}
	}

	public boolean isMsgLog() {
		return this.msgLog;
	}

	public boolean isProcessLog() {
		return this.processLog;
	}

	public int getAsyncRetryCount() {
		return this.asyncRetryCount;
	}

	public int getAsyncRetryTimeout() {
		return this.asyncRetryTimeout;
	}
}
